/*
 * Groups constant string keys into nested interfaces named after nodes, so a key is referenced by
 * its full path, such as FirebaseParams.Node.ExtraData.Version.Android.EN. Fields in these
 * interfaces are implicitly public static final, and member interfaces are implicitly static, so
 * none of them needs an instance. Several groups share the same value for their LAST_UPDATED_TIME
 * key.
 */
package com.rentebex.model.firebase;

public class FirebaseParams {

    /**
     * Each nested interface holds the keys for one node and, where present, a nested interface for
     * its children or versions.
     */
    public interface Node {

        //User Based Node
        public interface User {
            String USER = "users";
        }

        //Extra Data Node
        public interface ExtraData {
            String EXTRA_DATA = "extraDataApi";
            String LAST_UPDATED_TIME = "lastUpdatedTime";

            //Version
            interface Version {
                String V1 = "v1";
                String V2 = "v2";

                //OS Type
                interface Android {
                    String ANDROID = "android";

                    //Language
                    String EN = "en";
                    /**
                     * ID and EN also appear in SegmentData with the same values, so either path
                     * yields the same string.
                     */
                    String ID = "id";
                    /**
                     * Declared again inside Android, so code inside that interface sees this one
                     * rather than ExtraData.LAST_UPDATED_TIME. Both hold the same string.
                     */
                    String LAST_UPDATED_TIME = "lastUpdatedTime";
                }
            }
        }

        //Ayo Category Node
        public interface AyoCategory {
            String RECHARGE_DATA = "rechargedata";
            String LAST_UPDATED_TIME = "lastUpdatedTime";
        }

        // Payment
        public interface Payment {
            String PAYMENT = "payments";

            interface DynamicPayment {
                String DYNAMIC_PAYMENT_DATA = "dynamicPaymentData";
                String LAST_UPDATED_TIME = "lastUpdatedTime";
            }

        }

        //Recharged Number History
        public interface RechargedNumberHistory {
            String RECHARGED_NUMBER_HISTORY = "rechargedNumberHistory";

            interface Child {
                String RECHARGED_NUMBER_HISTORY_DATA = "rechargedNumberHistoryData";
                String LAST_UPDATED_TIME = "lastUpdatedTime";
            }
        }

        //Firebase Recharged Number History Node
        public interface RechargedNumberHistoryObject {
            String RECHARGED_NUMBER_HISTORY_OBJ = "rechargedNumberHistoryObj";

            //Children
            interface Child {
                String RECHARGED_NUMBER = "rechargeNumbers";
                String RECHARGED_CATEGORIES = "rechargedCategories";
                String RECHARGED_NUMBER_DATA = "rechargeNumberData";
                String FAVOURITE_CATEGORY_DATA = "favouriteCategoryData";
                String LAST_UPDATED_TIME = "lastUpdatedTime";
            }
        }

        //Notification History
        public interface NotificationHistory {
            String NOTIFICATION_HISTORY = "notificationHistory";

            interface Child {
                String NOTIFICATION_HISTORY_DATA = "notificationHistoryData";
                String LAST_UPDATED_TIME = "lastUpdatedTime";
            }
        }

        //Property History
        public interface PropertyHistory {
            String PROPERTY_HISTORY = "propertyHistory";
        }

        // User Data Node
        public interface UserData {
            String USER_DATA = "data";
            String LAST_UPDATED_TIME = "lastUpdatedTime";

            interface UserDefaults {
                String USER_DEFAULTS = "userDefaults";
            }

            interface ReferralDiscountPromoCode {
                String REFERRAL_DISCOUNT_PROMO_CODE = "referralDiscountPromoCode";
            }

        }

        //Node: segmentData
        public interface SegmentData {
            /**
             * The value is segmentationData while the interface is named SegmentData. Callers must
             * use the constant's value, not the interface name, as the key.
             */
            String SEGMENTATION = "segmentationData";
            String LAST_UPDATED_TIME = "lastUpdatedTime";

            //Language
            String EN = "en";
            String ID = "id";
        }
    }

    public interface FirebaseOldHistoryNode {
        String NODE_FIREBASE_USER_RECHARGE_HISTORY = "rechargedHistoryData";
        /**
         * Its value is not the lastUpdatedTime held by every LAST_UPDATED_TIME constant in Node,
         * so the two refer to different keys.
         */
        String NODE_FIREBASE_USER_LAST_UPDATED_TIME = "latUpdatedTime";
    }
}
