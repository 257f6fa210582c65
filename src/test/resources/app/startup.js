// The tests' JavaScript app (copied into the test assets as the start script): it asks a
// registered library, which calls it back.
var answer = "not asked";
payment.canWeMakePayment(function (canPay) {
  answer = "payment possible: " + canPay;
}, {});
