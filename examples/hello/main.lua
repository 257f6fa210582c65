-- The example app: its main chunk runs on the looper thread (message 0); the app calls its
-- functions later through messages 1 and 7 (what widget events and callbacks send).
greeting = "Hello from Lua"
taps = 0

function onTap(count)
  taps = taps + count
  return greeting .. ", " .. taps .. " taps"
end
