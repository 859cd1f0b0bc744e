#!/usr/bin/env bash
# The start (mvn -q test-compile exec:exec@example): runs GameExample on the test class path, but
# without the classes of src/test/java, so that no test double (a fake ad SDK, say) takes part.
set -euo pipefail
root=$1 target=$2 classpath=$3
out=$target/example-classes
rm -rf "$out" && cp -r "$target/test-classes" "$out"
for package in $(cd "$root/src/test/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) \
        -exec dirname {} \; | sort -u); do
    rm -f "$out/$package"/*.class
done
exec java -Drobolectric.usePreinstrumentedJars=false \
    -classpath "${classpath//$target\/test-classes/$out}" gg.valrerel.catescape.example.GameExample
