package androidx.databinding;

/**
 * Generated-glue stand-in: the mapper DataBindingUtil loads, merging this app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.galmelix.boe_screen_cast.DataBinderMapperImpl());
    }
}
