#!/bin/bash
# Unpacks the aar dependencies (javac and Robolectric can't read an .aar) and has
# Debian's aapt make R and the resource package: bash tools/android-resources.sh TARGET GENERATED
set -e
target=$1
generated=$2
unpacked=$target/aars/unpacked
rm -rf "$unpacked" "$generated"
mkdir -p "$unpacked" "$generated" "$target/classes" "$target/aar-test-classes"
resources=()
packages=com.android.player
for kind in main test; do
    classes=$target/classes
    [ $kind = test ] && classes=$target/aar-test-classes
    for aar in "$target"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ $kind = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            resources+=(-S "$dir/res")
        fi
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$package" ] && packages=$packages:$package
    done
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$generated" -F "$target/resources.ap_"
