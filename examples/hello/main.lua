-- The example app: its main chunk runs on the looper thread (message 0); the app calls its
-- functions later through messages 1 and 7 (what widget events and callbacks send). It asks the
-- registered payment library, which calls back onPayment; onPayment shows an alert.
greeting = "Hello from Lua"

function onPayment(canPay)
  alert(greeting .. ", payment possible: " .. (canPay and "yes" or "no"))
end

payment.canWeMakePayment(onPayment, {})
