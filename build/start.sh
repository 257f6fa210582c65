#!/usr/bin/env bash
# The start command: build/start.sh APP_DIR runs the program under Robolectric on an app folder.
# The folder holds application.properties and the app's Lua source (*.lua, compiled by luac5.1
# into one chunk, startup.luac; several files run in name order) or its JavaScript files (*.js,
# copied as they are; startup.js runs first). They go into a copy of the assets; AppStarter then creates the Application, drives KonyMain through create, start and
# resume, lets the looper thread run message 0, and prints the log and the screen's view tree.
set -euo pipefail
[ $# -eq 1 ] && [ -f "$1/application.properties" ] || { echo "usage: $0 APP_DIR (with application.properties)" >&2; exit 2; }
app=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"
framework=/usr/share/android-framework-res/framework-res.apk
run=target/start
mvn -B -q test-compile
if [ ! -f target/test-classes/com/solvavo/android/AppStarter.class ]; then
  echo "AppStarter is not built: KonyMain's start path is not in the build yet (see README)" >&2
  exit 1
fi
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$run/classpath.txt" >/dev/null
rm -rf "$run/assets" "$run/config"
mkdir -p "$run/assets"
cp -R src/main/assets/. "$run/assets/"
cp "$app/application.properties" "$run/assets/"
shopt -s nullglob
sources=("$app"/*.lua)
if [ ${#sources[@]} -gt 0 ]; then
  luac5.1 -o "$run/assets/startup.luac" "${sources[@]}"
fi
scripts=("$app"/*.js)
if [ ${#scripts[@]} -gt 0 ]; then
  cp "${scripts[@]}" "$run/assets/"
fi
bash build/aapt.sh "$base/target" "$framework" "$base/$run/assets" "$base/$run" >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "$run/config:target/test-classes:target/classes:$(cat "$run/classpath.txt")" \
  com.solvavo.android.AppStarter
