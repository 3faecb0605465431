#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (argument: the target folder).
# The AARs are already copied to target/aars; each is unpacked beside itself. Compiles src/main/res with every AAR's res/ by
# Debian's aapt into one resource package, writes R for the app and each AAR package, BuildConfig,
# unpacks each AAR's classes into target/classes, and writes Robolectric's test_config.properties.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/android
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ "$aar" -nt "$file" ] || (rm -rf "$aar" && mkdir -p "$aar" && cd "$aar" && unzip -qo "$file")
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*')
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$gen/com/belrarix/gpsdrivingdirection"
cat > "$gen/com/belrarix/gpsdrivingdirection/BuildConfig.java" <<JAVA
package com.belrarix.gpsdrivingdirection;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belrarix.gpsdrivingdirection";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = $(grep -o 'versionCode="[0-9]*"' "$base/src/main/AndroidManifest.xml" | cut -d'"' -f2);
    public static final String VERSION_NAME = "$(grep -o 'versionName="[^"]*"' "$base/src/main/AndroidManifest.xml" | cut -d'"' -f2)";
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.belrarix.gpsdrivingdirection
PROPS
