#!/bin/sh
# Unpacks each AAR that Maven copied to $1/<name>/<name>.aar: its res/ and AndroidManifest.xml stay there for
# aapt, and the classes of its classes.jar go to $2 (target/classes), on the compile and the test class path.
set -e
mkdir -p "$2"
for aar in "$1"/*/*.aar; do
    dir=$(dirname "$aar")
    [ -f "$dir/classes.jar" ] && [ "$dir/classes.jar" -nt "$aar" ] && [ -d "$2/android" ] && continue
    (cd "$dir" && jar xf "$(basename "$aar")")
    (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF)
done
