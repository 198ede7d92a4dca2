#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# $TARGET/aar/{main,test}. Env: BASEDIR TARGET FRAMEWORK_RES JETIFIER_CP
#  1. jetify non-androidx AARs that still use android.support.*
#  2. unzip each AAR; classes.jar (+ libs/*.jar) -> target/classes (test AARs -> target/test-classes)
#  3. aapt: app res + every AAR's res -> R.java for app + every library package, and target/resources.ap_
#  4. write com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${FRAMEWORK_RES:?}"
AAR="$TARGET/aar"; EXPLODED="$TARGET/aar-exploded"; GEN="$TARGET/generated-sources/r"; APK="$TARGET/resources.ap_"
STAMP="$TARGET/aar/.prepared"
# Skip if nothing changed (inputs: AAR list, app res, manifest, this script)
if [ -f "$STAMP" ] && [ -z "$(find "$AAR" "$BASEDIR/src/main/res" "$BASEDIR/src/main/AndroidManifest.xml" "$0" -newer "$STAMP" -print -quit)" ]; then
  echo "prepare.sh: up to date"; exit 0
fi
rm -rf "$EXPLODED" "$GEN" "$AAR/jetified"; mkdir -p "$EXPLODED" "$GEN" "$AAR/jetified" "$TARGET/classes" "$TARGET/test-classes"

# 1. jetify
jet_args=()
for f in "$AAR"/main/*.aar; do
  b=$(basename "$f")
  case "$b" in androidx.*|com.google.android.material.*) continue;; esac
  if unzip -p "$f" classes.jar > "$AAR/jetified/tmp.jar" 2>/dev/null && unzip -p "$AAR/jetified/tmp.jar" 2>/dev/null | grep -ac "android/support/" >/dev/null; then
    jet_args+=("$f" "$AAR/jetified/$b")
  fi
done
rm -f "$AAR/jetified/tmp.jar"
if [ ${#jet_args[@]} -gt 0 ]; then
  echo "prepare.sh: jetifying: ${jet_args[*]}"
  "${JAVA:-java}" -cp "$JETIFIER_CP" "$BASEDIR/build/Jetify.java" "${jet_args[@]}"
fi

# 2. explode
res_args=(-S "$BASEDIR/src/main/res"); pkgs=()
explode() { # $1 aar, $2 classes dest
  local f=$1 d="$EXPLODED/$(basename "$1" .aar)"
  [ -f "$AAR/jetified/$(basename "$f")" ] && f="$AAR/jetified/$(basename "$f")"
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x "META-INF/*" >/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}
# overlay priority: first -S wins. App first, then material (overrides appcompat), then the rest.
for f in "$AAR"/main/com.google.android.material.*.aar; do explode "$f" "$TARGET/classes"; done
for f in "$AAR"/main/*.aar; do case "$(basename "$f")" in com.google.android.material.*) ;; *) explode "$f" "$TARGET/classes";; esac; done
for f in "$AAR"/test/*.aar; do [ -f "$f" ] && explode "$f" "$TARGET/test-classes"; done
# aapt2-only syntax in AAR values -> aapt(1) syntax:
#  <id name="x"/> -> <item type="id" name="x"/>; <attr format=".." name="android:x"/> -> <attr name="android:x"/>;
#  duplicate <attr name=".."/> inside one declare-styleable removed; @id/x -> @+id/x outside values (forward refs)
for f in "$EXPLODED"/*/res/values*/*.xml; do
  perl -0pi -e 's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
    s{<attr name="(android:[^"]+)" format="[^"]*"\s*/>}{<attr name="$1"/>}g;
    s{(<declare-styleable\b.*?</declare-styleable>)}{my $b=$1; my %s; $b =~ s{\s*<attr name="([^"]+)"[^>]*/>}{$s{$1}++ ? "" : $&}ge; $b}gse' "$f"
done
for f in $(find "$EXPLODED" -path '*/res/*' -name '*.xml' ! -path '*/res/values*'); do
  perl -pi -e 's{"\@id/}{"\@+id/}g' "$f"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# 3. aapt
assets=(); [ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" --extra-packages "$extra" -F "$APK"
set +x

# 4. Robolectric build-system API config (read by org.robolectric.internal.DefaultManifestFactory)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
PROPS
touch "$STAMP"
