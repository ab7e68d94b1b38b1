#!/bin/sh
# Builds the EARS engine stand-in (ears.c) into OUTDIR: libears-xtr-jni.so, libears-local-jni.so, libears-predator-jni.so
set -e
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(dirname "$0")/ears.c
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$OUT"
for LIB in xtr local predator; do
    gcc -std=c99 -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" \
        -DEARS_$(echo $LIB | tr a-z A-Z) -o "$OUT/libears-$LIB-jni.so" "$SRC" -lm
done
