#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, or
# target/test-classes for test-scope ones), then links the app's and the libraries' resources
# with aapt: R classes into target/generated-sources/aapt, the resource file into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes test-classes generated-sources/aapt
libres=() packages=()
for dir in aars test-aars; do
    out=classes; [ "$dir" = test-aars ] && out=test-classes
    for f in "$dir"/*.aar; do
        [ -f "$f" ] || continue
        d=aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"
        done
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            libres+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${libres[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J generated-sources/aapt -F resources.ap_
