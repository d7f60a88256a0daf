#!/usr/bin/env bash
# Android build steps Maven does not do by itself (run by exec-maven-plugin in generate-sources):
#  - put the classes of every resolved AAR (classes.jar + libs/*.jar) on the class path by
#    unpacking them into target/classes (seen by javac and surefire); main AARs also into
#    target/aar-classes, which the pom puts on kotlinc's -classpath (kotlinc cannot use library
#    classes that sit in its own output directory: their nested classes do not resolve)
#  - run Debian's aapt (aapt1) over the app's res + every main AAR's res: R.java for the app
#    package and every library / extra package, and a binary resources .ap_ for Robolectric
#  - write com/android/tools/test_config.properties for Robolectric
#  - rewrite the support-library names in the classes of AARs built on it to AndroidX (tools/Jetify.java)
# Usage: android-resources.sh BASEDIR BUILDDIR APP_PACKAGE EXTRA_PACKAGES(, or : separated) FRAMEWORK_RES_APK CLASSPATH(with ASM)
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 EXTRA=$4 FRAMEWORK=$5 CP=$6

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_MAIN=$OUT/aar/main AAR_ALL=$OUT/aar/all EXPLODED=$OUT/aar/exploded
GEN=$OUT/generated-sources/r ANDROID=$OUT/android
CLASSES=$OUT/classes AAR_CLASSES=$OUT/aar-classes TEST_CLASSES=$OUT/test-classes
# When the resolved AAR set changed (versions bumped, deps added/removed), classes of the old set
# would linger in target/classes and target/aar-classes: start those over (this runs before any
# compiler, so the app's own classes are rebuilt anyway).
fingerprint=$( (cd "$AAR_MAIN" && ls; echo --; cd "$AAR_ALL" && ls) | sha1sum | cut -c1-40)
if [ "$(cat "$OUT/aar/.fingerprint" 2>/dev/null)" != "$fingerprint" ] || [ ! -d "$CLASSES" ] || [ ! -d "$AAR_CLASSES" ]; then
  rm -rf "$CLASSES" "$AAR_CLASSES" "$EXPLODED" "$OUT/aar/.fingerprint"
fi
mkdir -p "$EXPLODED" "$ANDROID" "$CLASSES" "$AAR_CLASSES" "$TEST_CLASSES"

res_args=() asset_args=() packages=()
shopt -s nullglob
for aar in "$AAR_ALL"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ -f "$AAR_MAIN/$name.aar" ]; then scope=main; else scope=test; fi
  stamp=$dir/.unpacked-$scope
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    dests=("$CLASSES"); [ "$scope" = main ] && dests+=("$AAR_CLASSES")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      for dest in "${dests[@]}"; do
        unzip -qqo "$jar" -d "$dest"
        rm -f "$dest/META-INF/MANIFEST.MF"
      done
    done
    # aapt1 cannot read two aapt2-era constructs found in AAR values: <id name=".."/> and a
    # format="..." on an android: attribute inside <declare-styleable>. Rewrite them.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
    touch "$stamp"
    jetify=1
  fi
  [ "$scope" = main ] || continue
  pkg=$( (grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" || true) | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
done

# SmartRefreshLayout 2.x (com.scwang) is built on the support library, which Gradle's jetifier maps to AndroidX
if [ -n "${jetify:-}" ]; then
  java -cp "$CP" "$BASE/tools/Jetify.java" "$CLASSES/com/scwang" "$AAR_CLASSES/com/scwang"
fi
echo "$fingerprint" > "$OUT/aar/.fingerprint"

for p in ${EXTRA//,/ }; do packages+=("$p"); done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)

app_res=(); [ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets" "${asset_args[@]}")

# aapt2 accepts @id/x before the @+id/x that declares it (material's layouts do this); aapt1
# does not. Declare every @+id of the app and of the AARs up front in a generated values file.
IDS=$ANDROID/ids-res
rm -rf "$IDS"; mkdir -p "$IDS/values"
VIEWIDS=$BASE/src/main/java/${PKG//.//}/ViewIds.java
viewids() { sed -nE 's#^ *public static final int ([A-Za-z0-9_]+) = [0-9]+;.*#\1#p' "$VIEWIDS"; }
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { for d in ${app_res[@]:+"${app_res[1]}"} $(printf '%s\n' "${res_args[@]}" | grep -v '^-S$'); do
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$d" --include='*.xml' || true
  done | sed 's#@+id/##'
  viewids
  } | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/values/ids.xml"
# The code passes com.valdevik.kcsz.ViewIds numbers to findViewById: each of its ids keeps that number.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  sed -nE 's#^ *public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*#\1 \2#p' "$VIEWIDS" |
    while read -r name num; do printf '  <public type="id" name="%s" id="0x%x"/>\n' "$name" "$num"; done
  echo '</resources>'
} > "$IDS/values/public.xml"
res_args+=(-S "$IDS")

cp "$BASE/src/main/AndroidManifest.xml" "$ANDROID/AndroidManifest.xml"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$ANDROID/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$PKG" \
  ${extra:+--extra-packages "$extra"} \
  -F "$ANDROID/resources.ap_"

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ANDROID/AndroidManifest.xml
android_resource_apk=$ANDROID/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-resources: $(ls "$AAR_ALL" | wc -l) AARs ($(ls "$AAR_MAIN" | wc -l) main), R packages: $PKG:$extra"
