/*
 * Lists Bluetooth devices found by a scan, one row per device. addDevice appends a device once and
 * stores its signal strength, name and type string in maps keyed by that device. getView reads
 * those maps back to choose a name label, one of three signal icons and a type-specific picture.
 * getName and getDeviceType return the stored name and type. clear empties only the row list; a
 * device added again afterwards is appended anew and its map entries are overwritten.
 */
package com.zallelin.nologin.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDeviceAdapter extends BaseAdapter {
    /**
     * Row order; the index passed to getItem and getView is a position here, and the maps below
     * are looked up with the device found at it.
     */
    private ArrayList<BluetoothDevice> devices;
    private HashMap<BluetoothDevice,Integer> rssis;
    private HashMap<BluetoothDevice,String> names;
    private HashMap<BluetoothDevice,String> devTypes;
    private LayoutInflater mInflator;
    /**
     * Used to load the signal and device pictures in getView.
     */
    Context context ;
    public ScanDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        super();
        this.devices = new ArrayList<BluetoothDevice>();
        mInflator = LayoutInflater.from(context);
        rssis = new HashMap<BluetoothDevice,Integer>();
        names = new HashMap<BluetoothDevice,String>();
        devTypes = new HashMap<BluetoothDevice,String>();
        this.context = context;
    }
    @Override
    public int getCount() {
        return devices.size();
    }
 
    @Override
    public BluetoothDevice getItem(int i) {
        return devices.get(i);
    }
    public String getName(BluetoothDevice device){
    	return names.get(device);
    }
    public String getDeviceType(BluetoothDevice device){
    	return devTypes.get(device);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
 
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceAddress = view.findViewById(R.id.device_address);
            viewHolder.deviceName = view.findViewById(R.id.device_name);
            viewHolder.iv_rssi = view.findViewById(R.id.device_rssi);
            viewHolder.iv_icon = view.findViewById(R.id.device_icon);
            // The holder goes into the tag so later binds of this recycled row skip the view
            // lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
 
        BluetoothDevice device = devices.get(i);
        final String deviceName = names.get(device);
        // A null or empty stored name falls back to a fixed label.
        if (deviceName != null && deviceName.length() > 0)
            viewHolder.deviceName.setText(deviceName);
        else
            viewHolder.deviceName.setText("Unkown Device");
        viewHolder.deviceAddress.setText(device.getAddress());
        // Above -65 shows the strongest icon, below -95 the weakest, and -65 to -95 inclusive the
        // middle one; for example -60 gives icon_rssi3, -70 gives icon_rssi2 and -100 gives
        // icon_rssi1.
        int rssi=rssis.get(device);
        if(rssi>-65){
        	viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rssi3));
        }else if(rssi < -95){
        	viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rssi1));
        }else{
        	viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rssi2));
        }
        // The type is lower-cased first, so "B005" and "b005" match the same case; types with no
        // case set no picture here.
        switch (devTypes.get(device).toLowerCase()) {
        case "b005":
        	viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_b005));
			break;
		case "1751":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1751));
			break;
		case "1770":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1770));
			break;
		case "1668-06":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1668_06));
			break;
		case "1668-05":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1668_05));
			break;
		// Plain "1668" reuses the 1668-05 picture.
		case "1668":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1668_05));
			break;
		case "1632":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1632));
			break;
		case "1755":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1755));
			break;
		case "1790":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1790));
			break;
		case "nuband":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_nuband));
			break;
		case "1822":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_1822));
		    // For this type and the next, the address line shows the device's own name and the
		    // name line a fixed model label, replacing the text set above, so these lines must
		    // stay after that earlier text.
		    viewHolder.deviceAddress.setText(device.getName());
		    viewHolder.deviceName.setText("Nuband Active 3");
			break;
		case "j045_71":
			viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.device_j045_71));
		    viewHolder.deviceAddress.setText(device.getName());
		    viewHolder.deviceName.setText("Nuband Jr Champs");
			break;
		
		default:
			break;
		}
 
        return view;
    }
    
    /**
     * The maps keep their entries and no redraw is requested here.
     */
    public void clear() {
        devices.clear();
    }
 
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        ImageView iv_rssi;
        ImageView iv_icon;
    }
    /**
     * A device already listed is ignored, so it keeps the signal, name and type from its first
     * report; the list is redrawn only when a new device is appended.
     */
    public void addDevice(BluetoothDevice device,int rssi,String name,String devType) {
        if(!devices.contains(device)) {
            devices.add(device);
            rssis.put(device, rssi);
            names.put(device, name);
            devTypes.put(device, devType);
            notifyDataSetChanged();
        }
    }
 
}
