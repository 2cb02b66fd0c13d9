#!/usr/bin/env bash
# Turns the AARs copied by maven-dependency-plugin into something a plain
# Maven/javac build and Robolectric can use:
#   1. classes.jar (+ libs/*.jar) of every AAR   -> target/classes
#      (Robolectric's own test AARs, target/aar-test -> target/test-classes)
#   2. res/ of every AAR -> target/aar-res/<name>, fixed up for aapt v1
#   3. aapt package -> target/generated-sources/r (R.java per package)
#                     + target/resources.ap_ (binary resources for Robolectric)
# Run from the project base directory (exec-maven-plugin sets it).
set -euo pipefail

TARGET=${TARGET:-target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
APP_ASSETS=src/main/assets

# AARs whose res/ only declares ids and whose R classes the project keeps in
# its own sources (src/main/java/androidx/lifecycle/{runtime,viewmodel/savedstate}/R.java).
SKIP_RES_REGEX='^(lifecycle-runtime|lifecycle-viewmodel-savedstate)-[0-9]'

# -S order = overlay priority in aapt v1 (leftmost wins): app first, then the
# libraries roughly from "top" (material) to "bottom" (core).
PRIORITY="material constraintlayout recyclerview appcompat appcompat-resources
fragment activity viewpager2 coordinatorlayout transition cardview drawerlayout
dynamicanimation vectordrawable-animated vectordrawable customview viewpager
loader cursoradapter core"

AAR_DIR=$TARGET/aar
AAR_TEST_DIR=$TARGET/aar-test
RES_OUT=$TARGET/aar-res
ASSETS_OUT=$TARGET/aar-assets
GEN=$TARGET/generated-sources/r
TMP=$TARGET/aar-tmp

rm -rf "$RES_OUT" "$ASSETS_OUT" "$GEN" "$TMP"
mkdir -p "$RES_OUT" "$ASSETS_OUT" "$GEN" "$TMP" "$TARGET/classes" "$TARGET/test-classes"

# unzip classes.jar (every AAR has one) and libs/*.jar of one AAR into a class dir
extract_classes() { # $1 = aar, $2 = destination class dir
  local aar=$1 dest=$2 work listing
  work=$TMP/$(basename "$aar" .aar)
  mkdir -p "$work"
  listing=$(unzip -Z1 "$aar")
  unzip -q -o "$aar" classes.jar -d "$work"
  if grep -q '^libs/.*\.jar$' <<<"$listing"; then unzip -q -o "$aar" 'libs/*.jar' -d "$work"; fi
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    # (unzip only warns, exit 0, when a jar has no META-INF to exclude)
    unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" 2>&1 | { grep -v 'excluded filename not matched' || true; } >&2
  done
}

# --- 1. classes --------------------------------------------------------------
shopt -s nullglob
aars=("$AAR_DIR"/*.aar)
[ ${#aars[@]} -gt 0 ] || { echo "no AARs in $AAR_DIR (copy-dependencies not run?)" >&2; exit 1; }
for aar in "${aars[@]}"; do extract_classes "$aar" "$TARGET/classes"; done
for aar in "$AAR_TEST_DIR"/*.aar; do extract_classes "$aar" "$TARGET/test-classes"; done

# --- 2. resources (and assets) ------------------------------------------------
# Robolectric 4.18.1 ignores android_merged_assets: assets must be inside the
# resource APK, so they go to aapt with -A (app first, then any AAR assets/).
asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args+=(-A "$APP_ASSETS"); fi
declare -A PKG_OF=()      # name -> manifest package, for AARs with resources
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)                      # e.g. appcompat-1.3.1
  listing=$(unzip -Z1 "$aar")                       # (grep on a variable: `unzip | grep -q` + pipefail = SIGPIPE = false "no")
  if grep -q '^assets/.*[^/]$' <<<"$listing"; then
    unzip -q -o "$aar" 'assets/*' -d "$ASSETS_OUT/$name"
    asset_args+=(-A "$ASSETS_OUT/$name/assets")
  fi
  grep -q '^res/.*[^/]$' <<<"$listing" || continue  # no resources in this AAR
  if [[ $name =~ $SKIP_RES_REGEX ]]; then echo "aapt-build: skipping res of $name"; continue; fi
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$TMP/$name-res"
  mv "$TMP/$name-res/res" "$RES_OUT/$name"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$TMP/$name-res/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || { echo "no package in manifest of $aar" >&2; exit 1; }
  PKG_OF[$name]=$pkg

  # fix-ups for aapt v1 (the AAR res/ are written for aapt2)
  # a) values: <id name="x"/>  ->  <item type="id" name="x"/>
  find "$RES_OUT/$name" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id(\s+name="[^"]+")\s*/>}{<item type="id"$1/>}g;
      s{<id(\s+name="[^"]+")\s*>\s*</id>}{<item type="id"$1/>}g;'
  # b) layouts: "@id/x"  ->  "@+id/x"  (aapt2 lets a layout reference ids declared elsewhere)
  find "$RES_OUT/$name" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
  # c) declare-styleable: <attr name="android:foo" format="..."/> -> drop format
  find "$RES_OUT/$name" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{(<declare-styleable\b.*?</declare-styleable>)}{
        my $b = $1;
        $b =~ s{(<attr\s+name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        $b =~ s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
        $b }gse;'
done

# order the library res dirs
ordered=()
declare -A seen=()
for p in $PRIORITY; do
  for name in "${!PKG_OF[@]}"; do
    if [[ $name =~ ^${p}-[0-9] ]] && [ -z "${seen[$name]:-}" ]; then ordered+=("$name"); seen[$name]=1; fi
  done
done
for name in $(printf '%s\n' "${!PKG_OF[@]}" | sort); do
  [ -n "${seen[$name]:-}" ] || { ordered+=("$name"); seen[$name]=1; }
done

res_args=(-S "$APP_RES")
extra=(com.talmelin.core)   # the framework reads its R too
for name in "${ordered[@]}"; do
  res_args+=(-S "$RES_OUT/$name")
  pkg=${PKG_OF[$name]}
  [[ " ${extra[*]:-} " == *" $pkg "* ]] || extra+=("$pkg")
done
extra_packages=$(IFS=:; echo "${extra[*]}")
echo "aapt-build: ${#ordered[@]} resource libraries, extra packages: $extra_packages"

# --- 3. aapt -------------------------------------------------------------------
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_" \
  --extra-packages "$extra_packages"

# Robolectric lists an assets folder from the APK's entry names; add the folder entries Android
# would list, so that AssetManager.list("books") names a folder book such as "welcome".
python3 - "$TARGET/resources.ap_" <<'PY'
import sys, zipfile
z = zipfile.ZipFile(sys.argv[1], 'a'); names = set(z.namelist())
for d in sorted({n[:i + 1] for n in names if n.startswith('assets/') for i, c in enumerate(n) if c == '/'} - names):
    z.writestr(d, b'')
z.close()
PY

rm -rf "$TMP"
echo "aapt-build: wrote $TARGET/resources.ap_ and $(find "$GEN" -name R.java | wc -l) R.java files"
