// The JavaScript example app: startup.js runs on the looper thread (message 0). It asks the
// registered payment library, which calls back; the callback shows an alert.
var greeting = "Hello from JavaScript";
payment.canWeMakePayment(function (canPay) {
  alert(greeting + ", payment possible: " + canPay);
}, {});
