#!/bin/sh
# Checks that the built stand-in libraries export exactly the JNI symbols that the native methods
# declared in the Java sources need (names derived by natives.py from the declarations).
# Usage: stubs/native/check_symbols.sh OUTPUT_DIR      (the directory given to build.sh)
set -e
lib=${1:?usage: $0 OUTPUT_DIR}
here=$(cd "$(dirname "$0")" && pwd)
java=$here/../../001_melsanor/src/main/java/com/melsanor/jvueserver
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
status=0
check() {
    python3 "$here/natives.py" "$@" | sort > "$tmp/want"
    nm -D --defined-only "$so" | awk '$2 == "T" && $3 ~ /^Java_/ { print $3 }' | sort > "$tmp/have"
    if cmp -s "$tmp/want" "$tmp/have"; then
        echo "OK   $(basename "$so"): $(wc -l < "$tmp/want") natives"
    else
        echo "FAIL $(basename "$so"): < missing in library, > not declared in Java"
        diff "$tmp/want" "$tmp/have" || true
        status=1
    fi
}
so=$lib/libVueServer.so;    check "$java/docserver/JVcetControlImpl.java" "$java/CJNILicenseManager.java"
so=$lib/libUnixLauncher.so; check "$java/util/UnixPreloader.java"
exit $status
