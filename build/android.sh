#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that
# maven-dependency-plugin copied, makes R with Debian's aapt and compiles the AIDL files with
# Debian's aidl. Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
gen=$target/generated-sources
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$gen/r" "$gen/aidl"
mkdir -p "$target/aar" "$gen/r" "$gen/aidl" "$target/classes" "$target/test-classes"

res_args=()
packages=com.netease.bugo.sdk
for scope_dir in "$target"/aars/*; do
    scope=$(basename "$scope_dir")
    for aar in "$scope_dir"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        # Compile-scope classes go with the app, test-scope ones (androidx.test) with the tests.
        if [ "$scope" = test ]; then classes=$target/test-classes; else classes=$target/classes; fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ "$scope" != test ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages=$packages:$pkg
        fi
    done
done

# Assets that the tests play (the game's own assets are not in the project).
asset_args=()
[ -d "$base/src/test/assets" ] && asset_args=(-A "$base/src/test/assets")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$packages" \
    -J "$gen/r" -F "$target/resources.ap_"

if [ -d "$base/src/main/aidl" ]; then
    find "$base/src/main/aidl" -name '*.aidl' -print0 | while IFS= read -r -d '' f; do
        aidl -I"$base/src/main/aidl" -o"$gen/aidl" "$f"
    done
fi

# Robolectric reads the resources and the manifest from this apk.
mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
