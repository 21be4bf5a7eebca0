/*
 * Takes a locked subject through Google Play in-app billing with IabHelper, from the lock check
 * and confirmation dialog to buying or finding a purchase, marking the subject paid and opening
 * it. The flow runs from process to openSubject. For payment type 1, openSubject first looks for
 * an existing purchase; for other types, or when nothing is held, it falls through to purchase.
 * purchase sends type 0 through the one-time flow and type 1 through the subscription flow. Every
 * success path ends in purchaseSuccess, which saves the subject, reports it to the server and
 * hands off to activateSubject. Each billing step is asynchronous, so each next step starts inside
 * the previous step's callback.
 */
package self.tutorial.english.app.service;

import android.util.Log;
import android.view.ViewGroup;

import self.tutorial.english.MainActivity;
import self.tutorial.english.app.billing.IabHelper;
import self.tutorial.english.app.billing.IabResult;
import self.tutorial.english.app.billing.Inventory;
import self.tutorial.english.app.billing.Purchase;
import self.tutorial.english.app.dialog.NotificationDialog;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.INotification2DialogCallback;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.interfaces.ISubjectLoadCallback;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.task.loader.PaymentSuccessTask;

/**
 * Holds no billing state between calls: each purchase or openSubject call builds its own
 * IabHelper.
 */
public class MarketService {

    /**
     * Set by get on its first call and returned by every later call.
     */
    private static MarketService instance;

    /**
     * Passed as the key to every IabHelper this class creates, in purchase and openSubject.
     */
    public static final String KEY = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

    public static MarketService get() {
        if (instance == null) {
            instance = new MarketService();
        }
        return instance;
    }

    private MarketService() {
    }

    /**
     * Acts only on locked subjects, so an unlocked subject is ignored here. A locked subject with
     * payment type 1 that is already marked paid goes straight to openSubject, which still checks
     * the store inventory. Any other locked subject first gets a dialog quoting its price and
     * currency and asking whether to pay now.
     */
    public void process(Subject subject, boolean openAfterPay) {
        if (subject.isLocked()) {
            if (subject.getPaymentType() == 1 && subject.isPaid()) {
                openSubject(subject, openAfterPay);
            } else {
                new OperationCompletedDialog(ContextService.get().getActivity(),
                        "Платный раздел",
                        "Доступ в данный раздел ограничен. Стоимость доступа - " + subject.getPrice() + " " + subject.getCurrency() + ".\n" +
                                "Хотите оплатить сейчас?", new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        // Accepting does not buy directly: openSubject decides between reusing an
                        // existing purchase and starting a new one. Cancel does nothing, so the
                        // subject stays locked.
                        openSubject(subject, openAfterPay);
                    }

                    @Override
                    public void operationCancel() {

                    }
                }).show();
            }
        }
    }

    /**
     * Builds a fresh IabHelper and registers it on the activity before setup starts. Setup
     * completes asynchronously, and only its callback launches a purchase flow. Payment type 0
     * uses the one-time purchase flow and type 1 the subscription flow; any other type does
     * nothing after setup.
     */
    public void purchase(final Subject subject, final boolean openAfterPay) {
        final IabHelper buyer = new IabHelper(ContextService.get().getActivity(), KEY);
        // The activity gets this helper as its buyer, and each call to purchase or openSubject
        // passes a newly built helper here.
        ContextService.get().getActivity().setBuyer(buyer);

        buyer.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails, the user sees a dialog asking them to check the Play Store
                // settings, and no purchase flow is launched.
                if (!result.isSuccess()) {
                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Невозможно инициировать покупку. Проверьте настройки PlayMarket.");
                } else {
                    if (subject.getPaymentType() == 0) {
                        // Both flows pass the same request code, 10001; the listener below runs
                        // when the flow reports back.
                        buyer.launchPurchaseFlow(ContextService.get().getActivity(), subject.getPaymentId(), 10001,
                                new IabHelper.OnIabPurchaseFinishedListener() {
                                    public void onIabPurchaseFinished(IabResult purchaseResult, Purchase info) {

                                        // Only a null result is skipped, and without any message;
                                        // every non-null result reaches the switch, whatever
                                        // isSuccess reports.
                                        if (purchaseResult != null || (purchaseResult != null && purchaseResult.isSuccess())) {
                                            // Response codes not listed here, such as 1 or 2,
                                            // leave the switch without showing any dialog.
                                            switch (purchaseResult.getResponse()) {
                                                case 0:
                                                    // On code 0 the inventory is read again so that the
                                                    // purchase for this payment id can be consumed
                                                    // before the subject is unlocked.
                                                    buyer.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                                        @Override
                                                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                                            // If this query fails, the failure dialog is shown
                                                            // and purchaseSuccess is never reached, so the
                                                            // subject is not marked paid.
                                                            if (result.isFailure()) {
                                                                AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                            } else {
                                                                // Consumption uses the purchase looked up by payment
                                                                // id in the fresh inventory. The Purchase handed on
                                                                // to purchaseSuccess is the one returned by consume,
                                                                // not the one from the purchase flow.
                                                                buyer.consumeAsync(inv.getPurchase(subject.getPaymentId()), new IabHelper.OnConsumeFinishedListener() {
                                                                    @Override
                                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                                        if (result.isSuccess()) {
                                                                            // Only codes 0 and 7 count as success; codes 3 to 6
                                                                            // and 8 show the failure dialog, and any other code
                                                                            // does nothing.
                                                                            switch (result.getResponse()) {
                                                                                case 0:
                                                                                case 7:
                                                                                    purchaseSuccess(subject, purchase, openAfterPay, true);
                                                                                    break;
                                                                                case 3:
                                                                                case 4:
                                                                                case 5:
                                                                                case 6:
                                                                                case 8:
                                                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                                                    break;
                                                                            }
                                                                        } else {
                                                                            AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                    break;
                                                case 3:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 5:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 6:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 7:
                                                    // Code 7 from the purchase flow is not treated as a
                                                    // failure: grantOwnedPurchase looks up the purchase
                                                    // already on record and unlocks the subject with it.
                                                    grantOwnedPurchase(buyer, subject, openAfterPay);
                                                    break;
                                                case 4:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 8:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                            }
                                        }
                                    }
                                });

                    } else if (subject.getPaymentType() == 1) {
                        // Unlike the one-time branch, subscriptions are never consumed; the
                        // inventory query below matters here only for its response code.
                        buyer.launchSubscriptionPurchaseFlow(ContextService.get().getActivity(), subject.getPaymentId(), 10001,
                                new IabHelper.OnIabPurchaseFinishedListener() {
                                    public void onIabPurchaseFinished(IabResult purchaseResult, final Purchase info) {
                                        if (purchaseResult != null || (purchaseResult != null && purchaseResult.isSuccess())) {
                                            switch (purchaseResult.getResponse()) {
                                                case 0:
                                                    buyer.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                                        @Override
                                                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                                            if (result.isFailure()) {
                                                                AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                            } else {
                                                                // Each log call sits in its own try block, so a
                                                                // failing toString, for example on a null info,
                                                                // cannot stop the grant below.
                                                                try {
                                                                    Log.d("PURCHASE", "SUBSCRIBES. RESULT = " + result.toString());
                                                                } catch (Exception ignore) {
                                                                }

                                                                try {
                                                                    Log.d("PURCHASE", "SUBSCRIBES. PURCHASE = " + info.toString());
                                                                } catch (Exception ignore) {
                                                                }

                                                                // The response code of the inventory query decides
                                                                // the outcome, not that of the purchase. The
                                                                // Purchase passed on is info from the subscription
                                                                // flow, not an inventory entry.
                                                                switch (result.getResponse()) {
                                                                    case 0:
                                                                    case 7:
                                                                        purchaseSuccess(subject, info, openAfterPay, true);
                                                                        break;
                                                                    case 3:
                                                                    case 4:
                                                                    case 5:
                                                                    case 6:
                                                                    case 8:
                                                                        AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                    });
                                                    break;
                                                case 3:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 5:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 6:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 7:
                                                    // Same handling as in the one-time branch: an
                                                    // existing purchase is looked up and granted instead
                                                    // of showing an error.
                                                    grantOwnedPurchase(buyer, subject, openAfterPay);
                                                    break;
                                                case 4:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                                case 8:
                                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                    break;
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Used when a purchase flow reports code 7: it reads the inventory and grants the subject with
     * the purchase recorded under its payment id. A failed query, a null inventory and a missing
     * purchase all collapse to null and end in the same failure dialog.
     */
    private void grantOwnedPurchase(final IabHelper buyer, final Subject subject, final boolean openAfterPay) {
        buyer.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                Purchase owned = (result.isFailure() || inv == null) ? null : inv.getPurchase(subject.getPaymentId());
                if (owned == null) {
                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                } else {
                    purchaseSuccess(subject, owned, openAfterPay, true);
                }
            }
        });
    }

    /**
     * Marks the subject paid, moves a top-level subject (one with no parent) to location 1, and
     * saves before anything else runs. needNotify is true only when a top-level subject was at
     * some other location. For example, a root subject at location 3 ends at 1 with needNotify
     * true, while a child subject keeps its location and needNotify stays false. Every caller in
     * this class passes sendToServer true.
     */
    private void purchaseSuccess(Subject subject, Purchase info, boolean openAfterPay, boolean sendToServer) {
        subject.setPaid(true);
        Subject parent = subject.getParent();
        boolean needNotify = false;

        if (parent == null) {
            if (subject.getLocation() != 1) {
                needNotify = true;
            }
            subject.setLocation(1);
        }

        // The save comes before the server report and before activation, so the paid flag and the
        // new location are stored first.
        subject.save();

        if (sendToServer) {
            sendPurchaseResultToServer(subject, info);
        }

        // openAfterPay is inverted into showMessage: true means skip the success dialog and go
        // straight to loading or activating the subject.
        activateSubject(subject, !openAfterPay, needNotify);
    }

    /**
     * For payment type 1 the store inventory is checked first, so a purchase the user already
     * holds is granted without buying again. Every other payment type goes straight to purchase.
     * Like purchase, this method builds and registers its own IabHelper.
     */
    public void openSubject(final Subject subject, final boolean openAfterPay) {
        if (subject.getPaymentType() == 1) {
            final IabHelper buyer = new IabHelper(ContextService.get().getActivity(), KEY);
            ContextService.get().getActivity().setBuyer(buyer);

            buyer.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        AlertService.showNotificationDialog(ENDialogType.ERROR, "Невозможно инициировать покупку. Проверьте настройки PlayMarket.");
                    } else {
                        buyer.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                if (result.isFailure()) {
                                    AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                } else {

                                    // No purchase under this payment id means the user does not
                                    // hold one yet, so the full purchase path starts, and it sets
                                    // up another IabHelper of its own.
                                    Purchase purchase = inv.getPurchase(subject.getPaymentId());

                                    if (purchase == null) {
                                        purchase(subject, openAfterPay);
                                    } else {
                                        // Codes 0 and 7 both grant the subject; codes 3 to 6 and 8
                                        // show the failure dialog; any other code does nothing.
                                        switch (result.getResponse()) {
                                            case 0:
                                                purchaseSuccess(subject, purchase, openAfterPay, true);
                                                break;

                                            case 7:
                                                purchaseSuccess(subject, purchase, openAfterPay, true);
                                                break;

                                            case 3:
                                            case 5:
                                            case 6:
                                            case 4:
                                            case 8:
                                                AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось завершить операцию.");
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            purchase(subject, openAfterPay);
        }
    }

    /**
     * There are three exclusive outcomes. With showMessage, a success dialog is shown and the
     * subject is not activated in this method. Otherwise, a subject that is not loaded, has a type
     * other than 0 and is not custom is loaded first and activated on success. Anything else is
     * activated at once. needNotify only changes the dialog text, adding the note that the section
     * was moved to the main page.
     */
    private void activateSubject(final Subject subject, boolean showMessage, boolean needNotify) {
        if (showMessage) {
            String message = needNotify
                    ? "Операция выполнена успешно.\nРаздел перемещен на Главную страницу."
                    : "Операция выполнена успешно.";
            AlertService.showNotificationDialog(ENDialogType.INFO, message, new INotification2DialogCallback() {
                @Override
                public void cancel() {
                    // Cancelling the dialog always finishes the main activity.
                    restartApplication();
                }

                @Override
                public void action1() {
                    // The confirm button finishes the main activity only when the current activity
                    // is some other screen; on MainActivity itself it does nothing.
                    if (!(ContextService.get().getActivity() instanceof MainActivity)) {
                        restartApplication();
                    }
                }

                // The second and third actions do nothing, and their text getters below return
                // null.
                @Override
                public void action2() {

                }

                @Override
                public void action3() {

                }

                @Override
                public String getAction1Text() {
                    return "\u041e\u041a";
                }

                @Override
                public String getAction2Text() {
                    return null;
                }

                @Override
                public String getAction3Text() {
                    return null;
                }
            });
        } else if (!subject.isLoaded() && subject.getType() != 0 && !subject.isCustom()) {
            // The waiting dialog is kept in a variable so that the load callbacks can dismiss it
            // whether the load succeeds or fails.
            final NotificationDialog dialog = AlertService.showNotificationDialog(ENDialogType.INFO,
                    "Раздел откроется автоматически после загрузки...");
            SubjectLoadTaskService.get().create(new ISubjectLoadCallback() {
                @Override
                public Subject getSubject() {
                    return subject;
                }

                @Override
                public String getTaskId() {
                    // The task id and the global id both come from the subject id. For id 25 they
                    // are "LoadSubject25" and 40000025, so two loads of the same subject share the
                    // same ids.
                    return "LoadSubject" + subject.getId();
                }

                @Override
                public int getGlobalId() {
                    return 40000000 + subject.getId();
                }

                @Override
                public boolean needProgressBar() {
                    return false;
                }

                @Override
                public boolean withNotification() {
                    return true;
                }

                @Override
                public boolean activeNotification() {
                    return true;
                }

                @Override
                public void cancel() {
                    //DO NOTHING
                }

                @Override
                public ViewGroup getProgressHolder() {
                    return null;
                }

                @Override
                public void error(String message) {
                    // Any exception from dismiss is ignored, for example when the dialog is
                    // already gone, so the error message still appears.
                    try {
                        dialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    AlertService.showNotificationDialog(ENDialogType.ERROR, message);
                }

                @Override
                public void success(Object... params) {
                    // Likewise, a failed dismiss cannot prevent the activation that follows.
                    try {
                        dialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    subject.activate();
                }
            });
        } else {
            // Subjects that are already loaded, of type 0 or custom need no load task and open
            // immediately.
            subject.activate();
        }
    }

    /**
     * Only finishes the main activity held by ContextService; nothing here starts it again.
     */
    private void restartApplication() {
        ContextService.get().getMainActivity().finish();
    }

    /**
     * Starts PaymentSuccessTask with the subject and purchase and returns without waiting. Its
     * outcome does not change the paid state already saved.
     */
    private void sendPurchaseResultToServer(Subject subject, Purchase info) {
        new PaymentSuccessTask(subject, info).execute();
    }
}
