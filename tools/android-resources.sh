#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#   $1 = project basedir   $2 = project build directory (target)
# Inputs written just before by maven-dependency-plugin:build-classpath:
#   target/aar/main.txt  ':'-separated AAR paths of compile/runtime scope, in Maven's
#                         dependency order (dependents before their dependencies)
#   target/aar/test.txt  ':'-separated AAR paths of test scope only
# Does:
#   1. unzips every AAR into target/aar/unpacked/NN-name/
#   2. extracts classes.jar + libs/*.jar of main AARs into target/classes,
#      of test-only AARs into target/test-classes
#   3. runs aapt (v1) over src/main/res + every main AAR's res, generating R.java for the
#      app package and every AAR package (--extra-packages) and target/aapt/resources.ap_
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build dir}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
UNPACK="$BUILD/aar/unpacked"
GEN="$BUILD/generated-sources/aapt"
OUT="$BUILD/aapt"

command -v "$AAPT" >/dev/null || { echo "ERROR: aapt not found; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip if present, else the JDK's jar tool
extract() { # zip destdir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$UNPACK" "$GEN" "$OUT"
mkdir -p "$UNPACK" "$GEN" "$OUT" "$BUILD/classes" "$BUILD/test-classes"

res_args=()
packages=()
n=0

unpack_list() { # listfile classes-dest is-main
  local list=$1 dest=$2 main=$3 aar name dir jar pkg
  [ -s "$list" ] || return 0
  IFS=':' read -r -a aars < "$list" || true   # file has no trailing newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    # numbered: android.arch.core:runtime and android.arch.lifecycle:runtime are both runtime-1.1.1.aar
    name=$(printf '%02d-%s' "$n" "$(basename "$aar" .aar)")
    dir="$UNPACK/$name"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$dest"; fi
    done
    if [ "$main" = 1 ]; then
      if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
        res_args+=(-S "$dir/res")
      fi
      pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      if [ -n "$pkg" ]; then packages+=("$pkg"); fi
    fi
  done
}

unpack_list "$BUILD/aar/main.txt" "$BUILD/classes" 1
unpack_list "$BUILD/aar/test.txt" "$BUILD/test-classes" 0
rm -f "$BUILD/classes/META-INF/MANIFEST.MF" "$BUILD/test-classes/META-INF/MANIFEST.MF"

# unique, ':'-joined package list (two AARs share android.support.graphics.drawable)
extra=$(printf '%s\n' "${packages[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
printf '%s\n' "$extra" | tr ':' '\n' > "$OUT/extra-packages.txt"

asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args=(-A "$APP_ASSETS"); fi

cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  -S "$APP_RES" "${res_args[@]}"
  "${asset_args[@]}"
  -J "$GEN"
  --extra-packages "$extra"
  -F "$OUT/resources.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${cmd[@]}"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(stat -c %s "$OUT/resources.ap_")-byte $OUT/resources.ap_"
