#!/bin/sh
# Stand-in for the launcher (a Windows program) that the server hands out.
echo "Launcher started: $0"
