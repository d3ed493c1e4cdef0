#!/bin/bash
# Stands in for the chat server: starts Debian's prosody with prosody.cfg.lua in target/prosody/
# (in the background) and waits until port 5222 accepts; does nothing if it already runs.
cd "$(dirname "$0")/../.." || exit 1
cfg="$PWD/stubs/prosody/prosody.cfg.lua"
mkdir -p target/prosody/data && cd target/prosody || exit 1
up() { (echo > /dev/tcp/localhost/5222) 2>/dev/null; }
if ! up; then
	nohup prosody --config "$cfg" -F > console.log 2>&1 &
fi
for i in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody did not start, see target/prosody/console.log" >&2
exit 1
