package cn.evritor.qiyu.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items  
    private T items[];
    
    /** 
     * Constructor 
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }
    
    
    public ArrayWheelAdapter(Context context, T items[],int itemLayoutResourceId) {
        super(itemLayoutResourceId,context);
        
        this.items = items;
    }
    
    
    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null instead of throwing. CharSequence items are returned
        // as they are, so styled text survives; other items go through toString().
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The count follows the array length, so items must not be null.
        return items.length;
    }
}
