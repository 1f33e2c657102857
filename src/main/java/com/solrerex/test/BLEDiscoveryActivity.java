/*
 * Lists nearby BLE peripherals reported by a Smurfs pair scene and opens BLEOperateActivity for
 * the one tapped. onCreate builds the list before configBLE enters the scene, so data and adapter
 * exist before any discovery callback appends a row. On Android M and later without coarse
 * location granted, the scene is entered only once the permission result arrives; otherwise it is
 * entered at once. Tapping a row exits the scene and passes that row's mac on as an intent extra,
 * and onDestroy exits the scene as well.
 */
package com.solrerex.test;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.aliyun.iot.smurfs.Smurfs;
import com.aliyun.iot.smurfs.base.PairScene;
import com.aliyun.iot.smurfs.listener.PairSceneListener;
import com.solrerex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BLEDiscoveryActivity extends Activity implements PairSceneListener{
    ListView listView;
    /**
     * Backing list for the adapter; each map holds a "mac" and an "info" entry, bound to the row's
     * two text views.
     */
    List<Map<String, Object>> data;
    SimpleAdapter adapter;
    PairScene scene;
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configListview();
        configBLE();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Enters the scene only when the first result is granted; on denial nothing further
        // happens and no peripherals are listed.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            scene.enter();
        }
    }

    private void configBLE() {
        Smurfs.preload(getApplicationContext());
        // The activity is passed both as context and as the PairSceneListener, so every discovery
        // arrives at onDiscoverPeripheral below.
        scene = Smurfs.creatPairScene(this, this);
        scene.setfilterSetting(true, true);

        // Below Android M location is granted at install time, so no runtime request is needed and
        // the scene is entered directly.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                scene.enter();
            }
        }else {
            scene.enter();
        }
    }

    private void configListview() {
        data = new ArrayList<Map<String, Object>>();


        adapter = new SimpleAdapter(this, data,
                R.layout.blediscovery_listview,
                new String[] {"mac", "info"},
                new int[] {R.id.mac, R.id.info}
        );
        listView = new ListView(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        scene.exit();

                        Intent intent = new Intent();
                        // position indexes data directly because the adapter is backed by that
                        // same list; toString is needed since the maps hold Object values.
                        String mac = data.get(position).get("mac").toString();
                        intent.putExtra("mac", mac);
                        intent.setClass(BLEDiscoveryActivity.this, BLEOperateActivity.class);
                        startActivity(intent);
                    }
                }
        );

        setContentView(listView);
    }


    @Override
    public void onDiscoverPeripheral(BluetoothDevice peripheral, int rssi, byte[] advertisementData, String mac) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mac", mac);
        // Rows are only appended, so a peripheral reported several times appears once per report,
        // and a device with no name shows as name:null through string concatenation, e.g.
        // name:null | rssi:-60.
        map.put("info", "name:"+peripheral.getName()+" | rssi:"+rssi);
        data.add(map);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        scene.exit();
    }
}
