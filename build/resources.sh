#!/bin/bash
# Unpacks the AARs that Maven fetched into target/aar/, puts their classes on the class path
# (target/classes, or target/test-classes for test AARs), and runs Debian's aapt over
# src/main/res and every AAR's res/: R.java for the app and each library package, and the
# resource APK that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/unpacked
STAMP=$T/aar/unpacked/.stamp
if [ ! -f $STAMP ] || [ -n "$(find pom.xml -newer $STAMP)" ]; then
  rm -rf $T/aar/unpacked/*
  for scope in main test; do
    for aar in $T/aar/$scope/*.aar; do
      [ -f "$aar" ] || continue
      d=$T/aar/unpacked/$scope/$(basename "$aar" .aar)
      mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      out=$T/classes; [ $scope = test ] && out=$T/test-classes
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'
    done
  done
  # aapt 10 reads ids only as <item type="id" .../>, and a layout id only after it is defined.
  find $T/aar/unpacked -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  find $T/aar/unpacked -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  touch $STAMP
fi
RES=(-S src/main/res)
PKGS=()
for d in $T/aar/unpacked/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
PKGS+=(com.facebook)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$ROOT/$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.evrorex.maglibrary
PROPS
