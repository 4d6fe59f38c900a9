/*
 * Builds and shows three custom AlertDialogs, each inflated from its own layout: a general message
 * dialog set up by the seven-argument constructor, a confirmation that saves a HelpRequest when
 * the user agrees, and a password-recovery form that asks Firebase Auth to send a reset email. The
 * one-argument constructor sets only the context, which is all the last two dialogs need;
 * showAlertDialog after it runs with the field defaults (null texts, not cancelable, image 0).
 * Each call builds a new dialog, and its button listeners capture that final dialog so they can
 * dismiss it.
 */
package com.fenvoria.selfprotect.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.helprequest.HelpRequest;

public class SelfProtectAlertDialog {
    Context context;
    String dialogDescription;
    String dialogTitle;
    boolean isCancelable;
    /**
     * Drawable resource id handed to Glide as the top image; the app icon drawable shows as
     * placeholder until it loads.
     */
    int dialogTopImage;
    String dialogActionButtonName;
    Intent targetIntent;


    public SelfProtectAlertDialog(Context context, String dialogTitle, String dialogDescription, Intent targetIntent,boolean isCancelable, int dialogTopImage, String dialogActionButtonName) {
        this.context = context;
        this.dialogTitle=dialogTitle;
        this.dialogDescription = dialogDescription;
        this.dialogActionButtonName = dialogActionButtonName;
        this.targetIntent = targetIntent;
        this.isCancelable=isCancelable;
        this.dialogTopImage=dialogTopImage;
    }

    public SelfProtectAlertDialog(Context context) {
        this.context=context;
    }


    /**
     * Fills title, image, description and button label from the fields, then shows the dialog; the
     * button always closes it and starts targetIntent from the stored context only when one was
     * given.
     */
    public void showAlertDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater dialogInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root layout attributes are not applied; the
        // builder's setView then hosts the view.
        View DialogView= dialogInflater.inflate(R.layout.self_protect_alert_dialog__layout, null);
        dialogBuilder.setView(DialogView);
        dialogBuilder.setCancelable(isCancelable);
        // Created before the views are wired so the click listeners below can capture this
        // instance and dismiss it.
        final AlertDialog dialog=dialogBuilder.create();

        TextView textViewDialogTitle=DialogView.findViewById(R.id.dialog_title_textView);
        textViewDialogTitle.setText(dialogTitle);
        ImageView DialogImageView=DialogView.findViewById(R.id.dailog_image_view);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(DialogImageView);


        // Glide loads the resource id into the target asynchronously, center-crops it and
        // cross-fades from the placeholder.
        Glide.with(context)
                .load(dialogTopImage)
                .placeholder(R.drawable.self_protect)
                .centerCrop()
                .crossFade()
                .into(imageViewTarget);



        TextView textViewDescription=DialogView.findViewById(R.id.dialog_description);
        textViewDescription.setText(dialogDescription);

        Button buttonDismiss=DialogView.findViewById(R.id.dialog_action_button);
        buttonDismiss.setText(dialogActionButtonName);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A null intent leaves the button as a plain close button, which is how
                // ComplainFragment uses it.
                if (targetIntent!=null){
                    dialog.dismiss();
                    context.startActivity(targetIntent);
                }
            }
        });

        dialog.show();
    }

    /**
     * Confirmation step before a help request; title, text and image are fixed here rather than
     * taken from the fields.
     */
    public void showDialogIfUserReallyWantToSendHelpRequest(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater dialogInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View DialogView= dialogInflater.inflate(R.layout.dialog_user_confirmation_help_request_layout, null);
        dialogBuilder.setView(DialogView);
        // Cancelable, so back or an outside tap closes it without creating a request.
        dialogBuilder.setCancelable(true);
        final AlertDialog dialog=dialogBuilder.create();

        TextView textViewDialogTitle=DialogView.findViewById(R.id.dialog_title_textView);
        textViewDialogTitle.setText("Are You Sure?");
        ImageView DialogImageView=DialogView.findViewById(R.id.dailog_image_view);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(DialogImageView);


        Glide.with(context)
                .load(R.drawable.ic_warning_speech_bubble)
                .placeholder(R.drawable.ic_warning_speech_bubble)
                .centerCrop()
                .crossFade()
                .into(imageViewTarget);



        TextView textViewDescription=DialogView.findViewById(R.id.dialog_description);
        textViewDescription.setText("It's a silent option for times when your life is endanger to get emergency help.\n\nBut this is not a game.Do you really need emergency help?");

        Button buttonWantHelp=DialogView.findViewById(R.id.dialog_action_button_help_me);
        Button buttonDismiss=DialogView.findViewById(R.id.dialog_action_button_no);

        buttonWantHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
               // The dialog is dismissed first, then a HelpRequest built on the same context saves
               // the request; the No button only dismisses.
               HelpRequest helpRequest=new HelpRequest(context);
               helpRequest.saveUserHelpRequestInDatabase();

            }
        });
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {dialog.dismiss();}
        });

        dialog.show();
    }

    /**
     * Opens the recovery form, pre-filled with the given address when it is not empty; email must
     * be non-null because isEmpty is called on it.
     */
    public void showRecoverPasswordAlertDialogBox(String email){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater dialogInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View DialogView= dialogInflater.inflate(R.layout.dialog_forgot_password, null);
        dialogBuilder.setView(DialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog dialog=dialogBuilder.create();
        final EditText forgotPasswordEditText=DialogView.findViewById(R.id.forgot_password_email_edittext);
        if (!email.isEmpty()){
            forgotPasswordEditText.setText(email);
        }


        Button buttonSendRecoveryEmail=DialogView.findViewById(R.id.send_recover_link_button);
        buttonSendRecoveryEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before checking, so a blank or spaces-only entry only turns the hint
                // into a prompt in the primary colour and leaves the dialog open without sending.
                String emailAddress=forgotPasswordEditText.getText().toString().trim();
                if (emailAddress.isEmpty()){
                    forgotPasswordEditText.setHint("Input your email");
                    forgotPasswordEditText.setHintTextColor(context.getResources().getColor(R.color.colorPrimary));
                }else {
                    sendRecoveryEmail(emailAddress, dialog);

                }

            }
        });

        dialog.show();
    }

    /**
     * Sends the reset request asynchronously; the dialog closes only on success, so after a
     * failure the user can correct the address and press send again.
     */
    private  void sendRecoveryEmail(String emailAddress, final AlertDialog dialog) {
        FirebaseAuth auth=FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(emailAddress)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            Toast.makeText(context, "We've sent a recovery email, please check!", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }else {
                            // Failure shows the exception's own message as a long toast.
                            Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }




}
