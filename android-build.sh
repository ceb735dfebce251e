#!/usr/bin/env bash
# Called by pom.xml: unpacks the AARs (Maven puts none on a class path) into the class folder, and for the
# main ones lets Debian's aapt make R (app and library packages) and the resource APK that Robolectric reads.
# Usage: android-build.sh BUILD_DIR classes|test-classes AAR...
set -euo pipefail
build=$1 out=$build/$2; shift 2
mkdir -p "$out" "$build/aar"
res=() packages=()
for aar in "$@"; do
    dir=$build/aar/$(echo "${aar#*/repository/}" | tr / _)
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ "$(basename "$out")" = classes ] || exit 0
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$build/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$here/src/main/AndroidManifest.xml" \
    -S "$here/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" --extra-packages "$extra" -F "$build/resources.ap_"
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.torvero.jialebangyuangong
PROPS
