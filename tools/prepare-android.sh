#!/usr/bin/env bash
# The Android steps of the Maven build (run by exec-maven-plugin in generate-sources):
# 1. copies src/main/java, less the files named in not-compiled.txt, to target/compiled-src;
# 2. unzips the AARs that maven-dependency-plugin copied to target/aars: their classes go to
#    target/classes (test-only AARs, in target/aars/test, to target/test-classes), their resources
#    are rewritten where Debian's aapt (v1) refuses them;
# 3. runs aapt over src/main/res and the AARs' res: R classes for the app, io.privonor, io.privonor.wave
#    and each AAR package, and target/app.ap_;
# 4. writes Robolectric's test_config.properties, which points it at the manifest and target/app.ap_.
set -euo pipefail
root=$1 target=$2 not_compiled=$3 framework_res=$4
app_package=gg.valrerel.catescape

src=$target/compiled-src
rm -rf "$src" && mkdir -p "$src" && cp -r "$root/src/main/java/." "$src/"
{ grep -v '^\s*\(#\|$\)' "$not_compiled" || true; } | while IFS= read -r file; do rm -f "$src/$file"; done

aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes"
res_dirs=() packages=(io.privonor io.privonor.wave)
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    classes=$target/classes
    [[ $aar == "$aars/test/"* ]] && classes=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [[ $aar != "$aars/test/"* ]]; then
        # aapt v1 takes neither <id name=".."/> in values, nor a forward "@id/x" in a layout, nor a
        # format on an android: attribute inside a declare-styleable.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

gen=$target/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
    -I "$framework_res" -J "$gen" -F "$target/app.ap_" --extra-packages "$extra"
# The app's R stands in src/main/java, with the same ids (res/values/public.xml pins them).
rm -f "$gen/${app_package//.//}/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$app_package
EOF
