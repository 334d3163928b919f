/*
 * Matches each of the three cast layouts to its binding class. getDataBinder builds a binding only
 * when both the layout id and the root view's tag match. getLayoutId maps a tag back to its layout
 * id, and convertBrIdToString names the ids in BR. Layouts with several root views get no binding.
 * collectDependencies adds the library's base-adapter mapper so the runtime merges it with this
 * one.
 */
package com.galmelix.boe_screen_cast;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmelix.boe_screen_cast.databinding.ActivityCameraCastBindingImpl;
import com.galmelix.boe_screen_cast.databinding.ActivityMainCastBindingImpl;
import com.galmelix.boe_screen_cast.databinding.ActivityScreenCastBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Generated-glue stand-in: maps this module's layouts to their checked-in binding classes by the
 * root tag "layout/&lt;name&gt;_0" that the processed layouts carry.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A view whose tag doesn't match its layout id reaches the final null and is not bound
        // with any of these classes.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_main_cast && "layout/activity_main_cast_0".equals(tag)) {
            return new ActivityMainCastBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_screen_cast && "layout/activity_screen_cast_0".equals(tag)) {
            return new ActivityScreenCastBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_camera_cast && "layout/activity_camera_cast_0".equals(tag)) {
            return new ActivityCameraCastBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has several roots, so this variant never finds a binding.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_main_cast_0".equals(tag)) return R.layout.activity_main_cast;
        if ("layout/activity_screen_cast_0".equals(tag)) return R.layout.activity_screen_cast;
        if ("layout/activity_camera_cast_0".equals(tag)) return R.layout.activity_camera_cast;
        // 0 is never a valid resource id, so it marks an unknown tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == BR.vm ? "vm" : id == BR._all ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
