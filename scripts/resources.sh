#!/bin/bash
# Unpacks the library AARs (classes onto the class path, res/ for aapt) and compiles the app's
# resources with aapt into the R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/r.new && mkdir -p $T/aar $T/classes $T/deps-classes $T/r.new $T/test-classes/com/android/tools
S=""; PKGS=""
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/deps-classes
  done
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS="$PKGS:$p"
done
cp -r $T/deps-classes/. $T/classes/
aapt package -f -m --auto-add-overlay --custom-package jp.garlarel.goodroom_android \
  --extra-packages "${PKGS#:}" -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I $FW -J $T/r.new -F $T/resources.ap_
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources && mv $T/r.new $T/generated-sources/r
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=jp.garlarel.goodroom_android
PROPS
