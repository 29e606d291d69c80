#!/usr/bin/env bash
# Stops the parse-server that start.sh started, if it runs, and waits until it has let go of its port.
cd "$(dirname "$0")"
if [ -f data/server.pid ]; then
    pid=$(cat data/server.pid)
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 50); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.1
    done
    rm -f data/server.pid
fi
