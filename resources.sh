#!/usr/bin/env bash
# Links the app's resources with Capacitor's and the AARs' (Debian's aapt v1) into the apk that
# Robolectric reads, and puts the AARs' classes on the class paths. Maven runs it in generate-sources.
set -euo pipefail
capacitor=$1
t=target
rm -rf $t/assets
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt $t/assets
res=(-S src/main/res -S "$capacitor/res")
extra=com.getcapacitor.android
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  dir=$t/aar/x/$(basename "$aar" .aar)
  out=$t/classes; [[ $aar == */test/* ]] && out=$t/test-classes
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
    sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$dir"/res/values/values.xml
    res+=(-S "$dir/res")
  fi
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  [ -s "$dir/R.txt" ] && [ "$package" != androidx.coordinatorlayout ] && extra+=:$package
done
cp -r src/main/assets/. "$capacitor/assets/." $t/assets/
aapt package -f -x -M stubs/android-attrs/AndroidManifest.xml -S stubs/android-attrs/res -F $t/android-attrs.apk
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I $t/android-attrs.apk "${res[@]}" -A $t/assets \
  --extra-packages $extra -J $t/generated-sources/aapt -F $t/resources.ap_ 2> >(grep -v '^ResourceType' >&2)
rm -f $t/generated-sources/aapt/com/tortero/wl/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tortero.wl
PROPS
