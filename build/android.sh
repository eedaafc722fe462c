#!/bin/bash
# Run by Maven in generate-sources: unpacks the androidx AARs that maven-dependency-plugin copied
# to target/aars (their classes.jar into target/classes, for javac and the tests), then has
# Debian's aapt build R and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/classes" "$X" "$GEN"
mkdir -p "$T/classes" "$X" "$GEN"

RES_ARGS=()
EXTRA=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # only the packages whose code reads their own R get one
        if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
            EXTRA+=("$pkg")
        fi
    fi
done
# Robolectric's own AAR dependencies, for the tests
for aar in "$T"/test-aars/*.aar; do
    unzip -q -o "$aar" classes.jar -d "$X/test"
    unzip -q -o "$X/test/classes.jar" -d "$T/test-classes"
    rm "$X/test/classes.jar"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
find "$T/classes" "$T/test-classes" -name module-info.class -delete

# aapt 10 does not know three newer resource forms
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} +
find "$X" -path '*/res/values*' -name '*.xml' -exec perl -pi -e 's#<attr [^>]*name="android:[^>]*>#$& =~ s/ format="[^"]*"//r#ge' {} +
find "$X" \( -path '*/res/layout*' -o -path '*/res/xml*' \) -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# attr android:lStar (API 31) that the newer libraries use, in a package of its own
mkdir -p "$X/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/lstar/AndroidManifest.xml"
cat > "$X/lstar/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$X/lstar/AndroidManifest.xml" -S "$X/lstar/res" -I "$FRAMEWORK" -F "$X/lstar.apk" 2>&1 | grep -v 'ResourceType W' || true

EXTRA_PACKAGES=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -I "$X/lstar.apk" --extra-packages "$EXTRA_PACKAGES" \
    -J "$GEN" -F "$T/resources.ap_" 2>&1 | grep -v 'ResourceType W' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zallalio.games.pipix
EOF
