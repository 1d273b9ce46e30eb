#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that maven-dependency-plugin collected in
# TARGET/aars, puts their classes into TARGET/classes, and compiles src/main/res with their res
# through Debian's aapt into R sources (in GENERATED) and TARGET/resources.ap_ for Robolectric.
# Usage: aapt.sh TARGET GENERATED
set -e
target=$1
generated=$2
rm -rf "$target/aar" "$generated"
mkdir -p "$target/aar" "$target/classes" "$generated"
res=()
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    # Two AARs share the file name runtime-1.1.1.aar, so each is unpacked under its own path.
    dir=$target/aar/${aar#"$target/aars/"}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$generated" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$target/resources.ap_"
