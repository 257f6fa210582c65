-- The tests' Lua app (compiled into the test assets as startup.luac): its functions keep what
-- the app hands them, and give it back.
received = "nothing yet"
function keep(value)
  received = value
end
function kept()
  return received
end
function fail()
  local t = nil
  return t.field
end
