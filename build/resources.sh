#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar, puts their classes on the class path
# and has Debian's aapt build R and the resource apk (target/res.ap_) from the app's and their res.
set -e
t=$1
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$t/aar-unpacked"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-libs" "$t/generated-sources/r"
args=()
packages=()
for aar in "$t"/aar/*.aar; do
    dir="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out="$t/classes"
    case "$aar" in */androidx.test*) out="$t/test-libs" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = "$t/classes" ] || continue
    # aapt v1 does not read inline <aapt:attr>; a base drawable/design_password_eye.xml stays.
    rm -f "$dir"/res/drawable-v21/avd_show_password.xml "$dir"/res/drawable-v21/avd_hide_password.xml \
        "$dir"/res/drawable-v21/design_password_eye.xml
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
    "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/res.ap_" --extra-packages "$extra"
