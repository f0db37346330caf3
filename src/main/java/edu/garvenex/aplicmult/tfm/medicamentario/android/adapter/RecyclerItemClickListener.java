/*
 * Receives the ItemListado whose card was tapped in ListadoAdapter.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.adapter;

public interface RecyclerItemClickListener {

    void onItemClick(ItemListado item);

}
