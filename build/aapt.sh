#!/bin/sh
# Links the app's resources with the AARs' res/ folders: R for the app and for the libraries' packages goes
# to target/generated-sources/r, the linked resources to target/resources.ap_, and the config that tells
# Robolectric where they and the manifest are to target/test-classes/com/android/tools/test_config.properties.
set -e
base=$1; target=$2; framework=$3
aar=$target/aar
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" \
    -S "$aar/appcompat-v7/res" -S "$aar/recyclerview-v7/res" -S "$aar/coordinatorlayout/res" \
    -S "$aar/support-compat/res" -S "$aar/support-media-compat/res" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat \
    -I "$framework" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.Renrolix.radio.habibullahapp
EOP
