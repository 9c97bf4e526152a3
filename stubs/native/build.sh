#!/bin/sh
# Builds the replacement of the native HomeClientSec library (stubs/native/HomeClientSec.c) into
# target/native, where jna.library.path points for the tests and the start command.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/native
gcc -shared -fPIC -O2 -o target/native/libHomeClientSec.so stubs/native/HomeClientSec.c -lcrypto
