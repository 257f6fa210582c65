#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied to target/aar, then runs Debian's aapt over the
# app's manifest, resources and assets with theirs: R.java, the resource package and the file
# that tells Robolectric where these are.  Arguments: the build folder, framework-res.apk; the
# start command (build/start.sh) adds an app's assets folder and a folder for its package and file.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
assets=${3:-$target/test-assets}
out=${4:-$target}
config=$out/test-classes/com/android/tools
rdir=$target/generated-sources/r
if [ $# -ge 4 ]; then
  config=$out/config/com/android/tools
  rdir=$out/r
else
  # the tests' assets: the app's, and the Lua app of the tests (src/test/resources/app) compiled
  # by luac5.1 into the chunk NativeVM loads, and the tests' JavaScript app (its *.js as they are)
  rm -rf "$assets"
  mkdir -p "$assets"
  [ -d "$base/src/main/assets" ] && cp -R "$base/src/main/assets/." "$assets/"
  if ls "$base"/src/test/resources/app/*.lua >/dev/null 2>&1; then
    luac5.1 -o "$assets/startup.luac" "$base"/src/test/resources/app/*.lua
  fi
  cp "$base"/src/test/resources/app/*.js "$assets/" 2>/dev/null || true
fi
mkdir -p "$target/aar" "$target/classes" "$rdir" "$config"
args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  # never over a class already there: the stand-ins (stubs/) replace some of the libraries' classes
  [ -f "$dir/classes.jar" ] && unzip -qq -n "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$assets" ] && args+=(-A "$assets")
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m -J "$rdir" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -I "$framework" \
  -F "$out/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$assets
android_custom_package=com.solvavo.android
PROPS
