#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by maven-antrun-plugin in generate-sources).
# Inputs : $TARGET/aar/main-aars.txt, $TARGET/aar/test-aars.txt (from dependency:build-classpath)
#          src/main/AndroidManifest.xml, src/main/res, src/main/assets
# Outputs: $TARGET/generated-sources/aapt/**/R.java (app, extra own packages, every library package)
#          $TARGET/resources.ap_  (binary resources + assets, read by Robolectric via test_config.properties)
#          library classes.jar contents unpacked into $TARGET/classes (main aars) / $TARGET/test-classes (test-only aars)
set -euo pipefail
T=${TARGET:-target}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] \
  || { echo "need Debian's aapt + framework-res.apk: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# up to date: nothing in the manifest, res, assets or pom is newer than the resource apk
if [ -f "$T/resources.ap_" ] && [ -f "$T/generated-sources/aapt/${APP_PACKAGE//.//}/R.java" ] && [ -d "$T/classes/androidx" ] \
   && [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets pom.xml -newer "$T/resources.ap_" -print -quit 2>/dev/null)" ]; then
  echo "android resources up to date"; exit 0
fi

EXP=$T/aar/exploded; JET=$T/aar/jetified; GEN=$T/generated-sources/aapt
rm -rf "$EXP" "$JET" "$GEN"; mkdir -p "$EXP" "$JET" "$GEN" "$T/classes" "$T/test-classes"

list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN < <(list "$T/aar/main-aars.txt")
mapfile -t ALL  < <(list "$T/aar/test-aars.txt")

explode() { rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"; }

# 1. explode; aars still using the old support library get jetified (android.support.* -> androidx.*)
declare -A DIR
JET_ARGS=()
for aar in "${ALL[@]}"; do
  name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)  # <last groupId segment>.<artifactId>-<version>
  d=$EXP/$name; DIR[$aar]=$d
  explode "$aar" "$d"
  case "$aar" in */androidx/*|*/com/google/android/material/*) continue ;; esac  # androidx keeps some android.support.v4 AIDL names
  # (no grep -q on a pipe: with pipefail, unzip's SIGPIPE would make the test false)
  if { [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a 'android/support/' >/dev/null; } \
     || grep -rqs 'android\.support\.' "$d/res" "$d/AndroidManifest.xml"; then
    JET_ARGS+=("$aar" "$JET/$name.aar")
  fi
done
if [ ${#JET_ARGS[@]} -gt 0 ]; then
  echo "jetifying: $(( ${#JET_ARGS[@]} / 2 )) aar(s)"
  java -cp "$JETIFIER_CP" tools/Jetify.java "${JET_ARGS[@]}"
  for ((i = 0; i < ${#JET_ARGS[@]}; i += 2)); do explode "${JET_ARGS[i+1]}" "${DIR[${JET_ARGS[i]}]}"; done
fi

# 2. classes: main aars -> target/classes (so javac sees them), test-only aars -> target/test-classes
unpack_classes() { # dir outdir
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
declare -A IS_MAIN
for aar in "${MAIN[@]}"; do IS_MAIN[$aar]=1; unpack_classes "${DIR[$aar]}" "$T/classes"; done
for aar in "${ALL[@]}"; do [ -n "${IS_MAIN[$aar]:-}" ] || unpack_classes "${DIR[$aar]}" "$T/test-classes"; done

# 3. aapt: app res first, then library res in Maven resolution order (first -S wins on clashes)
RES_ARGS=(-S src/main/res); ASSET_ARGS=(); PKGS=${EXTRA_R_PACKAGES:-}
[ -d src/main/assets ] && ASSET_ARGS+=(-A src/main/assets)
for aar in "${MAIN[@]}"; do
  d=${DIR[$aar]}
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  has_res=; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
  [ -n "$has_res" ] && RES_ARGS+=(-S "$d/res")
  # every library whose code may use its own R (own res, or a non-empty R.txt) gets an R class
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then PKGS="$PKGS:$pkg"; fi
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && ASSET_ARGS+=(-A "$d/assets")
done
PKGS=$(echo "$PKGS" | tr ':' '\n' | { grep -vx -e "$APP_PACKAGE" -e '' || true; } | sort -u | paste -sd:)

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" ${PKGS:+--extra-packages "$PKGS"} \
  -F "$T/resources.ap_"
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, R classes: $APP_PACKAGE:$PKGS"
