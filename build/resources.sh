#!/usr/bin/env bash
# Build helper (run by Maven in generate-sources): unpacks the AARs copied to target/aars, puts
# their classes on the class path, links the app's and the libraries' resources with Debian's aapt
# into target/resources.ap_, generates the libraries' R classes, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack_classes() { # aar dir, destination
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1
  for jar in "$1"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1; done
  return 0
}

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$T/classes"
  [ -d "$dir/res" ] || continue
  # What aapt 1 can't read in these libraries: newer qualifiers, <id> tags,
  # redefined android: attribute formats, forward @id references and fraction dimens.
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -F "$T/resources.ap_" -J "$T/generated-sources/r" "${res_args[@]}" --extra-packages "$extra"
# The project's own R.java is the app's R class.
rm -f "$T/generated-sources/r/app/masterpos/parking/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app.masterpos.parking
EOF
