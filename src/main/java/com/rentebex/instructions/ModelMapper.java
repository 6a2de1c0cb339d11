/*
 * Static converters between model types. Tower, floor, unit and BPJS period objects become
 * StringIdModel items whose id is String.valueOf of the source's id or month and whose display
 * text is its name or label, and the list versions map each element in order. Bill and step
 * conversions instead write the source to JSON with Gson and parse that JSON as the target type,
 * so fields carry over only where their JSON names match, and the result shares no objects with
 * the source.
 */
package com.rentebex.instructions;

import com.rentebex.model.payment.firebase.Step;
import com.rentebex.model.products.BpjsPeriod;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.model.property.Floor;
import com.rentebex.model.property.StringIdModel;
import com.rentebex.model.property.Tower;
import com.rentebex.model.property.Unit;
import com.rentebex.model.referral.refferalinstruction.ReferralInstructionStep;
import com.rentebex.model.transaction.TransactionBillInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ModelMapper {

    public static StringIdModel towerToItem(Tower tower) {
        StringIdModel item = new StringIdModel();
        item.setDisplayText(tower.getTowerName());
        // A tower id of 12 becomes the id "12"; a null id object would become the text "null"
        // rather than null.
        item.setId(String.valueOf(tower.getTowerId()));
        return item;
    }

    /**
     * A null list throws a NullPointerException in the loop, and an empty list gives an empty
     * result; the same holds for the other list conversions here.
     */
    public static List<StringIdModel> towersToItems(List<Tower> towers) {
        ArrayList<StringIdModel> items = new ArrayList<>();
        for (Tower tower : towers) {
            items.add(towerToItem(tower));
        }

        return items;
    }

    public static StringIdModel floorToItem(Floor floor) {
        StringIdModel item = new StringIdModel();
        item.setDisplayText(floor.getFloorName());
        item.setId(String.valueOf(floor.getFloorId()));
        return item;
    }

    public static List<StringIdModel> floorsToItems(List<Floor> floors) {
        ArrayList<StringIdModel> items = new ArrayList<>();
        for (Floor floor : floors) {
            items.add(floorToItem(floor));
        }

        return items;
    }

    public static StringIdModel unitToItem(Unit unit) {
        StringIdModel item = new StringIdModel();
        item.setDisplayText(unit.getUnitName());
        item.setId(String.valueOf(unit.getUnitId()));
        return item;
    }

    public static List<StringIdModel> unitsToItems(List<Unit> units) {
        ArrayList<StringIdModel> items = new ArrayList<>();
        for (Unit unit: units) {
            items.add(unitToItem(unit));
        }

        return items;
    }

    /**
     * The Step lists are converted rather than copied: each step is written to JSON and read back
     * as a ReferralInstructionStep, so fields whose JSON names match carry over, the rest stay
     * unset, and a null outer list gives null.
     */
    public static ArrayList<ArrayList<ReferralInstructionStep>> deepCopySteps(List<List<Step>> object) {
        String jsonString = new Gson().toJson(object);
        // The anonymous TypeToken subclass keeps the nested generic type, which Gson needs to
        // build ReferralInstructionStep elements instead of plain maps.
        Type listType = new TypeToken<ArrayList<ArrayList<ReferralInstructionStep>>>() {}.getType();
        return new Gson().fromJson(jsonString, listType);
    }

    public static List<ProductBillInfo> transactionBillsToProducts(List<TransactionBillInfo> bills) {
        ArrayList<ProductBillInfo> items = new ArrayList<>();
        for (TransactionBillInfo bill : bills) {
            items.add(transactionBillToProduct(bill));
        }

        return items;
    }

    /**
     * Uses the same JSON round trip from TransactionBillInfo to ProductBillInfo, matching fields
     * by JSON name; a null bill gives null.
     */
    public static ProductBillInfo transactionBillToProduct(TransactionBillInfo bill) {
        String data = new Gson().toJson(bill);
        return new Gson().fromJson(data, ProductBillInfo.class);
    }

    public static List<StringIdModel> bpjsPeriodsToItems(List<BpjsPeriod> items) {
        ArrayList<StringIdModel> periods = new ArrayList<>();
        for (BpjsPeriod item : items) {
            periods.add(bpjsPeriodToItem(item));
        }

        return periods;
    }

    public static StringIdModel bpjsPeriodToItem(BpjsPeriod bpjsPeriod) {
        StringIdModel item = new StringIdModel();
        // The label becomes the display text and the month becomes the id; for example, month 3
        // gives the id "3".
        item.setDisplayText(bpjsPeriod.getLable());
        item.setId(String.valueOf(bpjsPeriod.getMonth()));
        return item;
    }
}
