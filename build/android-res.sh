#!/usr/bin/env bash
# Android resource step (run by Maven in generate-sources): unpacks the library AARs and the
# ViewPagerIndicator apklib, puts their classes on the class path, and has Debian's aapt build R
# for the app and every library package plus the resource package that Robolectric loads.
set -euo pipefail
base="$1"
target="$2"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/unpacked" "$target/test-libs" "$target/apklib" "$target/generated-sources/r" "$target/assets"
mkdir -p "$target/unpacked" "$target/classes" "$target/test-libs" "$target/generated-sources/r" "$target/assets"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    # Robolectric's own test AARs go on the test class path only.
    if [[ "$name" == androidx.test* ]]; then
        out="$target/test-libs"
    else
        out="$target/classes"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [[ "$name" == androidx.test* ]] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# The apklib brings sources and res; its bundled support jar stays off the class path.
apklib=$(ls "$target"/aars/*.apklib | head -1)
unzip -q -o "$apklib" -d "$target/apklib"
# A private method of IcsLinearLayout clashes with a hidden LinearLayout method of android-all.
sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$target/apklib/src/com/viewpagerindicator/IcsLinearLayout.java"
res_args+=(-S "$target/apklib/res")
packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/apklib/AndroidManifest.xml" | head -1)")

cp -r "$base/src/main/assets/." "$target/assets/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework" \
    -M "$base/src/main/AndroidManifest.xml" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    --extra-packages "$extra"
