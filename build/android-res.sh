#!/usr/bin/env bash
# Android step of the Maven build, run by exec-maven-plugin in generate-sources (see pom.xml).
#  1. unpacks every AAR that maven-dependency-plugin copied to $AAR_DIR;
#  2. merges each AAR's classes.jar (+ libs/*.jar) into $CLASSES (= target/classes), so the
#     library classes are on both the compile and the test class path;
#  3. rewrites aapt2-era XML in the AARs' res/ that aapt v1 rejects (fix-aar-res.pl);
#  4. runs aapt (v1, Debian's) over the app's res/ plus every AAR's res/: R.java (into $GEN) for
#     the app package, for every AAR package whose R.txt is not empty, and for $EXTRA_R_PACKAGES;
#     compiled resources + assets into $WORK/resources.ap_ (Robolectric's binary resources);
#  5. writes com/android/tools/test_config.properties into $TEST_CLASSES for Robolectric.
# An apklib (sources and res) in $AAR_DIR is unpacked too: its res/ joins aapt, its package gets an
# R, and its sources go to $APKLIB_SRC with the support-library imports moved to androidx.
# Skips all of it when nothing it reads changed since the last run.
# Needs: aapt, unzip, perl   (apt-get install -y aapt unzip)
set -euo pipefail

: "${AAR_DIR:?}" "${APKLIB_SRC:?}" "${WORK:?}" "${CLASSES:?}" "${TEST_CLASSES:?}" "${GEN:?}" "${MANIFEST:?}" "${RES:?}"
ASSETS=${ASSETS:-}
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}
# Framework resources for aapt -I: a zip or a directory holding resources.arsc + AndroidManifest.xml.
# Debian's API-29 framework-res.apk (package android-framework-res). The AAR versions in the pom
# are the ones whose resources link against it: androidx.core >= 1.7 and material >= 1.5 use android:lStar
# and other API 30+ resources that it lacks.
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
here=$(cd "$(dirname "$0")" && pwd)
config="$TEST_CLASSES/com/android/tools/test_config.properties"

command -v aapt >/dev/null || { echo "android-res: aapt missing: apt-get install -y aapt unzip" >&2; exit 1; }
[ -e "$FRAMEWORK_RES" ] || { echo "android-res: $FRAMEWORK_RES missing" >&2; exit 1; }

# up-to-date check over everything read below
stamp=$( { echo "$EXTRA_R_PACKAGES $FRAMEWORK_RES"
           find "$AAR_DIR" "$RES" "$MANIFEST" ${ASSETS:+"$ASSETS"} "$here" -type f -printf '%p %s %T@\n' 2>/dev/null | sort
         } | md5sum | cut -d' ' -f1)
if [ -f "$WORK/resources.ap_" ] && [ -f "$config" ] && [ -d "$GEN" ] \
   && [ "$(cat "$CLASSES/.android-res.md5" 2>/dev/null)" = "$stamp" ]; then
  echo "android-res: up to date"; exit 0
fi

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$WORK/aar" "$GEN" "$APKLIB_SRC" "$WORK/resources.ap_"
mkdir -p "$WORK/aar" "$GEN" "$APKLIB_SRC" "$CLASSES" "$(dirname "$config")"

res_args=(-S "$RES")          # first -S wins: the app's res overrides the libraries'
declare -A seen=(["$app_pkg"]=1)
pkgs=()
add_pkg() { if [ -n "$1" ] && [ -z "${seen[$1]:-}" ]; then seen[$1]=1; pkgs+=("$1"); fi; }

for aar in "$AAR_DIR"/*.aar; do
  dir="$WORK/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qq -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$CLASSES"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  # an AAR whose R.txt lists symbols has code that reads <its package>.R at run time
  if [ -s "$dir/R.txt" ]; then
    add_pkg "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
for lib in "$AAR_DIR"/*.apklib; do
  [ -f "$lib" ] || continue
  dir="$WORK/aar/$(basename "$lib" .apklib)"
  mkdir -p "$dir"
  unzip -qq -o "$lib" -d "$dir"
  cp -r "$dir/src/." "$APKLIB_SRC/"
  res_args+=(-S "$dir/res")
  add_pkg "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
find "$APKLIB_SRC" -name '*.java' -exec sed -i -e 's/android\.support\.v4\.view\.\(ViewPager\|PagerAdapter\)/androidx.viewpager.widget.\1/' \
  -e 's/android\.support\.v4\.view\./androidx.core.view./' {} +
rm -f "$CLASSES/META-INF/MANIFEST.MF"
for p in ${EXTRA_R_PACKAGES//[:,]/ }; do add_pkg "$p"; done

perl "$here/fix-aar-res.pl" "$WORK/aar"

asset_args=()
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi
extra=$(IFS=:; echo "${pkgs[*]}")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$WORK/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$config" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$WORK/resources.ap_
android_custom_package=$app_pkg
EOF
echo "$stamp" > "$CLASSES/.android-res.md5"
echo "android-res: $(ls "$AAR_DIR"/*.aar | wc -l) AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for $app_pkg + ${#pkgs[@]} packages"
