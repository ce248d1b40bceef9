#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt, and puts the aar dependencies'
# classes on the class path (target/classes) and their resources into the apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/aar"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay "${extra[@]}" -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
{
  echo "android_resource_apk=$PWD/$t/resources.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets"
  true
} > "$t/test-classes/com/android/tools/test_config.properties"
