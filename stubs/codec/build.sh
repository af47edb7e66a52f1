#!/usr/bin/env bash
# Builds the codec stand-in target/native/libiwecelp_jni.so from stubs/codec/iwecelp_jni.c.
# Run from the repository root (the Maven build does). Needs gcc, a JDK and libspeex-dev.
set -e
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
if [ ! -f "$jdk/include/jni.h" ] && [ -n "$JAVA_HOME" ]; then
	jdk="$JAVA_HOME"
fi
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall \
	-I"$jdk/include" -I"$jdk/include/linux" \
	-o target/native/libiwecelp_jni.so stubs/codec/iwecelp_jni.c \
	-lspeex -lpthread
