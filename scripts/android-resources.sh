#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path and compiles the app's resources:
# aapt writes the R classes and the resource apk that Robolectric loads.
# Usage: android-resources.sh <folder of the copied AARs> <build directory>
set -euo pipefail
aars=$1
target=$2
cd "$(dirname "$0")/.."
unpacked=$target/aar-unpacked
generated=$target/generated-sources/r
rm -rf "$generated" "$unpacked"
mkdir -p "$generated" "$unpacked" "$target/classes" "$target/test-classes"
resources=(-S src/main/res)
packages=com.talsavia.book:com.talsavia.common
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    classes=$target/classes
    case $name in androidx.test*) classes=$target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$classes" && unzip -q -o "$jar"); fi
    done
    [ "$classes" = "$target/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resources+=(-S "$dir/res"); fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" "${assets[@]}" \
    -J "$generated" -F "$target/resources.ap_" --extra-packages "$packages"
