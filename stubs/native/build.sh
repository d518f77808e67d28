#!/bin/sh
# Builds the native stand-ins: libVueServer.so (stand-in for the native viewing engine and its
# licence store) and libUnixLauncher.so (stand-in for the Unix preloader).
# Usage: stubs/native/build.sh OUTPUT_DIR        (e.g. stubs/native/build.sh target/native)
# Needs gcc and a JDK; JAVA_HOME is taken from javac on the PATH when not set.
set -e
out=${1:?usage: $0 OUTPUT_DIR}
src=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$JAVA_HOME/include/jni.h" ] || { echo "jni.h not found under JAVA_HOME=$JAVA_HOME" >&2; exit 1; }
mkdir -p "$out"
CFLAGS="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc $CFLAGS -o "$out/libVueServer.so" "$src/VueServer.c" -lpthread
gcc $CFLAGS -o "$out/libUnixLauncher.so" "$src/UnixLauncher.c"
echo "built $out/libVueServer.so $out/libUnixLauncher.so"
