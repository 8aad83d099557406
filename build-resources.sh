#!/bin/sh
# Unpacks the support library's AARs (Maven puts none on a class path) into target/classes and
# makes R with Debian's aapt from the manifest, the app's res and each AAR's res.
# Usage: sh build-resources.sh <framework-res.apk>
set -e
fw="$1"
out=target
mkdir -p "$out/classes" "$out/aar-x" "$out/generated-sources/r"
res=""
pkgs=""
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar-x/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    --extra-packages "$pkgs" -I "$fw" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
