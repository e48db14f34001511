#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt over the app's resources
# and the AARs' resources: it writes R (into generated-sources/r) and the resource package that
# Robolectric loads (resources.ap_).  Usage: build/prepare.sh TARGET_DIR
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
framework=/usr/share/android-framework-res/framework-res.apk
app_package=pl.torvavik.projects.android.software.devcode.smsfree
own_packages=pl.torvavik.base.common:pl.torvavik.projects.android.common:pl.torvavik.base.common.constrains.base

mkdir -p "$target/classes" "$target/test-classes" "$target/aar-unpacked"
# unzip a jar's classes into a folder (exit 11: nothing matched the exclusion, which is fine)
unjar() { [ -f "$1" ] || return 0; unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
res_args=()
packages=$own_packages
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    unjar "$dir/classes.jar" "$target/classes"
    for jar in "$dir"/libs/*.jar; do unjar "$jar" "$target/classes"; done
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # the androidx AARs that Play services bring define the support library's attributes again
  case "$pkg" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$pkg"
  fi
done
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$target/aars/main/$name.aar" ] && continue
  dir="$target/aar-unpacked/test-$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    unjar "$dir/classes.jar" "$target/test-classes"
    touch "$dir/.done"
  fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$framework" \
  --custom-package "$app_package" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
