#!/bin/bash
# Builds the native stand-ins (stubs/**/*.c: lib<name>.c -> lib<name>.so) into the JNA resource folder
# of this machine under the given class folder (default target/classes), where JNA finds them.
# The pom runs it before the tests; it needs gcc.
set -e
cd "$(dirname "$0")/.."
out=${1:-target/classes}
case "$(uname -m)" in
  x86_64) dir=linux-x86-64 ;; aarch64) dir=linux-aarch64 ;; *) dir=linux-$(uname -m) ;;
esac
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out/$dir"
for c in $(find stubs/src/main/java -name 'lib*.c'); do
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/$dir/$(basename "${c%.c}").so" "$c" -ldl
done
