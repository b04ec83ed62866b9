#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs' classes into target/classes and
# let aapt make R and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
out=target/classes
mkdir -p "$out" target/generated-sources/r "$out/com/android/tools"
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  [ "$aar.jar" -nt "$aar" ] && continue
  unzip -p "$aar" classes.jar > "$aar.jar"
  unzip -qo "$aar.jar" -d "$out" -x 'META-INF/*'
done
# Glide's image targets tag their views with an id of its own R: its resources join the app's and
# its R is made too.
unzip -qo target/aar/glide-*.aar 'res/*' -d target/aar/glide-res
aapt package -f -m --auto-add-overlay -J target/generated-sources/r --extra-packages com.bumptech.glide \
  -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/glide-res/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.xy.h5game
PROPS
