package com.selravan.sports.util;

import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.MyDeviceDao;
import com.selravan.sports.network.response.BTGetparamResult;

import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * Stores the connected watch's record once its parameters arrive.
 */
public class DeviceSaver {

    /**
     * Gives device its database row. A row saved under either address the watch reports is reused,
     * so one watch seen over LE and classic Bluetooth stays one row. Returns false, writing
     * nothing, when the parameters carry no address; after true the device has an id.
     */
    public static boolean mergeDevice(MyDeviceDao dao, BTGetparamResult params, MyDevice device) {
        if (params == null || params.config == null) {
            return false;
        }
        String btAddress = emptyToNull(params.config.bt_address);
        String leAddress = emptyToNull(params.config.bt_le_address);
        if (btAddress == null && leAddress == null) {
            return false;
        }
        if (device.getId() == null) {
            MyDevice saved = findDevice(dao, MyDeviceDao.Properties.Bt_address, btAddress);
            if (saved == null) {
                saved = findDevice(dao, MyDeviceDao.Properties.Bt_le_address, leAddress);
            }
            if (saved != null) {
                device.setId(saved.getId());
                if (device.getName() == null) {
                    device.setName(saved.getName());
                }
                if (device.getTime() == null) {
                    device.setTime(saved.getTime());
                }
            }
        }
        // The LE address is left as it is: getAddress() prefers it, and the running connection
        // is matched by that address.
        if (device.getBtAddress() == null) {
            device.setBtAddress(btAddress);
        }
        if (device.getId() == null) {
            dao.insert(device);
        } else {
            dao.update(device);
        }
        return true;
    }

    private static MyDevice findDevice(MyDeviceDao dao, Property property, String address) {
        if (address == null) {
            return null;
        }
        List<MyDevice> list = dao.queryBuilder().where(property.eq(address)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
