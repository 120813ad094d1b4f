#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
# Input : target/android/aars.classpath (written by dependency:build-classpath, includeTypes=aar)
# Output: - every AAR unpacked under target/android/aar/<name>/
#         - their classes.jar (+ libs/*.jar) exploded into target/classes, so they are on
#           the compile AND the test class path
#         - aapt v1: R.java for the app package and every AAR package -> target/generated-sources/r
#                    resources apk (app + all AAR res/) -> target/android/resources.ap_
#           (Robolectric reads it through src/test/resources/com/android/tools/test_config.properties)
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
JAR_TOOL="${JAR_TOOL:-jar}"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

command -v "$AAPT" >/dev/null 2>&1 || {
  echo "android-prepare: '$AAPT' not found: run  apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || {
  echo "android-prepare: $FRAMEWORK_RES missing: run  apt-get install -y android-framework-res" >&2; exit 1; }

LIST="$TARGET/android/aars.classpath"
UNPACKED="$TARGET/android/aar"
GEN="$TARGET/generated-sources/r"
CLASSES="$TARGET/classes"
APK="$TARGET/android/resources.ap_"
STAMP="$TARGET/android/aars.done"          # copy of the AAR list that was processed
MARK="$CLASSES/.android-aar-classes"       # proves the AAR classes are in target/classes
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
RES="$BASEDIR/src/main/res"

# Up to date? same AAR list, outputs present, no app res/manifest/script newer than the stamp.
if [ -f "$STAMP" ] && cmp -s "$LIST" "$STAMP" && [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$MARK" ] && \
   [ -z "$(find "$RES" "$MANIFEST" "${BASH_SOURCE[0]}" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-prepare: up to date"; exit 0
fi

rm -rf "$UNPACKED" "$GEN" "$APK" "$STAMP"
mkdir -p "$UNPACKED" "$GEN" "$CLASSES"

mapfile -t aars < <(tr ":" "\n" < "$LIST" | grep .)
res_args=(); pkgs=()
# aapt v1: with several -S the first one wins; reverse-sorted names put material/viewpager2/
# swiperefreshlayout/... before appcompat/core, i.e. roughly dependents before dependencies.
for aar in $(printf '%s\n' "${aars[@]}" | awk -F/ '{print $NF"\t"$0}' | sort -r | cut -f2); do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$UNPACKED/$name"; mkdir -p "$dir"
  (cd "$dir" && "$JAR_TOOL" xf "$aar")
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLASSES" && "$JAR_TOOL" xf "$j")
  done
  # the old support library is here only for the classes that Room 1.1.1 loads; its res/ clashes with AndroidX core
  case "$aar" in */com/android/support/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then pkgs+=("$pkg"); fi
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
app_res=(); [ -d "$RES" ] && app_res=(-S "$RES")

# R fields are public static final (aapt v1 default): the app uses R.id.* in switch/case.
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${app_res[@]}" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra:it.brasabex.guielementlibrary" \
  -J "$GEN" -F "$APK"
{ set +x; } 2>/dev/null
touch "$MARK"; cp "$LIST" "$STAMP"
echo "android-prepare: ${#aars[@]} AARs unpacked, R.java for $APP_PACKAGE + ${#pkgs[@]} library packages"
