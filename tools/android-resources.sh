#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and makes R and the
# resource apk with Debian's aapt. Argument: the build directory (target).
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
work="$target/aars/unpacked"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
    dest="$target/classes"; [ "$kind" = test ] && dest="$target/test-classes"
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        name="$(basename "$aar" .aar)"
        dir="$work/$name"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -q -o "$jar" -d "$dest"
            if [ "$kind" = main ]; then
                while read -r p; do packages+=("$p"); done < <(unzip -p "$jar" '*.class' 2>/dev/null \
                    | grep -a -o '[A-Za-z0-9_/]*/R\$[a-z]*' | sed 's#/R\$.*##' | tr / . | sort -u)
            fi
        done
        rm -f "$dest/module-info.class"
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            for layout in "$dir"/res/layout*/*.xml; do
                [ -e "$layout" ] && sed -i 's/="@id\//="@+id\//g' "$layout"
            done
            res_args+=(-S "$dir/res")
        fi
    done
done
extra="$(printf '%s\n' "${packages[@]}" | grep -v '^com\.veltarel$' | sort -u | paste -sd: -)"
mkdir -p "$root/src/main/res"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/veltarel.apk"
rm -rf "$target/aars"
