#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here:
# unpack the AARs (jetifying the pre-AndroidX ones) into the class output, compile the resources with
# Debian's aapt into R classes and the resource package that Robolectric reads.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/jetified"
RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    src=$aar
    if [[ $name != androidx.* ]] && unzip -p "$aar" classes.jar 2>/dev/null | python3 -c 'import re,sys,zipfile,io
z=zipfile.ZipFile(io.BytesIO(sys.stdin.buffer.read()))
old=re.compile(rb"android/support/(annotation|design|v7|v4/(app|content|view|widget|util|graphics))/")
sys.exit(0 if any(old.search(z.read(n)) for n in z.namelist() if n.endswith(".class")) else 1)'; then
      echo "jetifying $name"
      java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/jetified/$name.aar" >/dev/null 2>&1
      src="$T/jetified/$name.aar"
    fi
    unzip -q -o "$src" -d "$dir"
    # aapt v1 does not know <id name="x"/>; <item type="id"> says the same.
    if [ -d "$dir/res/values" ]; then
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)=$dir/R.txt")
  fi
done
# The app's resources come first: aapt takes the first match.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" $( [ -d src/main/assets ] && echo "-A src/main/assets") \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --output-text-symbols "$T"
# One R per library package, with only its own symbols, at the app's final values.
python3 build/library_r.py "$T/R.txt" "$T/generated-sources/r" "$T/aar" "${PACKAGES[@]}"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.selrino.selrino
PROPS
