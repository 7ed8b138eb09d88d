#!/bin/bash
# Stand-in for the lesson media server www.lessons.example (https://www.lessons.example/apps/chobo/).
# Serves the folder lesson-media beside this script, which mirrors that server root with placeholder
# media for lessons 3 to 10 (images/lNN/<file>, audio/<file>) and video/instruction.mp4,
# over HTTP on 127.0.0.1 at port $1 (default 8765). A run points the app at it with
# -Dlessons.server=http://127.0.0.1:PORT/
exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1 --directory "$(dirname "$0")/lesson-media"
