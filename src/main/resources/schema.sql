-- Database of the laboratory application (PostgreSQL). Load it into an empty database: bash .ci/db
-- Tables mapped by the entities (one per @Entity, id first as bigserial).

create table HGP_Animal (animal_id  bigserial not null, action_id int8 not null, action_off_id int8, breeding bool not null, date_of_birth timestamp, date_of_death timestamp, error bool not null, father_id int8, gender int8, generation int8, laboratory_id int8, last_litter_id int8, litter_id int8, mother_id int8, name varchar(255), pedigree_number varchar(255), some_id varchar(255), species_id int8, strain_id int8, type_of_cross_id int8, primary key (animal_id));
create table HGP_Cage (cage_id  bigserial not null, action_id int8 not null, action_off_id int8, item_id int8, laboratory_id int8, location varchar(255), location_id int8, name varchar(255), primary key (cage_id));
create table HGP_Chromosome (chromosome_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), name varchar(255), species_id int8, primary key (chromosome_id));
create table HGP_Event (event_id  bigserial not null, action_id int8 not null, animal_id int8 not null, comment varchar(4096), event_date timestamp, event_type_id int8 not null, laboratory_id int8, primary key (event_id));
create table HGP_EventType (event_type_id  bigserial not null, action varchar(255), action_id int8 not null, action_off_id int8, content bytea, description varchar(4096), help varchar(255), laboratory_id int8, name varchar(255), pos_x int default 0 not null, pos_y int default 0 not null, species_id int8, type bool not null, primary key (event_type_id));
create table HGP_Gene (gene_id  bigserial not null, action_id int8 not null, action_off_id int8, chromosome_id int8 not null, description varchar(4096), name varchar(255), parent_id int8, type_id int8 not null, primary key (gene_id));
create table HGP_HAnimal (hanimal_id  bigserial not null, action_id int8 not null, animal_id int8 not null, breeding bool not null, date_of_birth timestamp, date_of_death timestamp, father_id int8, gender int8, generation int8, laboratory_id int8, litter_id int8, mother_id int8, name varchar(255), pedigree_number varchar(255), some_id varchar(255), species_id int8, strain_id int8, type_of_cross_id int8, primary key (hanimal_id));
create table HGP_HCage (hcage_id  bigserial not null, action_id int8 not null, cage_id int8, item_id int8, laboratory_id int8, location varchar(255), location_id int8, name varchar(255), primary key (hcage_id));
create table HGP_HChromosome (hchromosome_id  bigserial not null, action_id int8 not null, chromosome_id int8, description varchar(4096), name varchar(255), primary key (hchromosome_id));
create table HGP_HGene (hgene_id  bigserial not null, action_id int8 not null, description varchar(4096), gene_id int8, name varchar(255), primary key (hgene_id));
create table HGP_HLitter (hlitter_id  bigserial not null, action_id int8 not null, father_id int8, generation int8, laboratory_id int8, litter_id int8, mother_id int8, name varchar(255), pedigree_number varchar(255), some_id varchar(255), type_of_cross_id int8, primary key (hlitter_id));
create table HGP_HMarker (hmarker_id  bigserial not null, action_id int8 not null, content bytea, description varchar(4096), marker_id int8, name varchar(255), start int8 not null, stop int8 not null, primary key (hmarker_id));
create table HGP_HSpecies (hspecies_id  bigserial not null, action_id int8 not null, breedingAge int8, comment varchar(4096), estrousCycle int8, gestation int8, name varchar(255), species_id int8, weaningAge int8, primary key (hspecies_id));
create table HGP_HStrain (hstrain_id  bigserial not null, action_id int8 not null, alleles varchar(255), genes varchar(255), mutationTypes varchar(255), name varchar(255), species_id int8, strain_id int8, primary key (hstrain_id));
create table HGP_Litter (litter_id  bigserial not null, action_id int8 not null, action_off_id int8, father_id int8, generation int8, laboratory_id int8, mother_id int8, name varchar(255), pedigree_number varchar(255), some_id varchar(255), type_of_cross_id int8, primary key (litter_id));
create table HGP_LitterEvent (litter_event_id  bigserial not null, action_id int8 not null, action_off_id int8, event_id int8 not null, litter_id int8 not null, primary key (litter_event_id));
create table HGP_Marker (marker_id  bigserial not null, action_id int8 not null, action_off_id int8, allele bool not null, allele_id int8 not null, animal_id int8 not null, chromosome_id int8 not null, content bytea, description varchar(4096), name varchar(255), start int8 not null, stop int8 not null, type_id int8 not null, primary key (marker_id));
create table HGP_Species (species_id  bigserial not null, action_id int8 not null, action_off_id int8, breedingAge int8, comment varchar(4096), estrousCycle int8, gestation int8, laboratory_id int8, name varchar(255), task_id int8, weaningAge int8, primary key (species_id));
create table HGP_State (state_id  bigserial not null, action_id int8 not null, action_off_id int8, animal_id int8 not null, comment varchar(4096), state_type_id int8 not null, primary key (state_id));
create table HGP_StateType (state_type_id  bigserial not null, help varchar(255), laboratory_id int8, name varchar(255), species_id int8, type bool not null, primary key (state_type_id));
create table HGP_Strain (strain_id  bigserial not null, action_id int8 not null, action_off_id int8, alleles varchar(255), genes varchar(255), mutationTypes varchar(255), name varchar(255), species_id int8, primary key (strain_id));
create table HGP_Transfer (transfer_id  bigserial not null, action_id int8 not null, action_off_id int8, animal_id int8 not null, cage_id int8 not null, comment varchar(255), transfer_date timestamp, primary key (transfer_id));
create table INV_Category (category_id  bigserial not null, action_id int8 not null, action_off_id int8, category_type_id int8 not null, description varchar(4096), laboratory_id int8, name varchar(255), primary key (category_id));
create table INV_CategoryType (category_type_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), name varchar(255), primary key (category_type_id));
create table INV_Collection (collection_id  bigserial not null, action_id int8 not null, action_off_id int8, amount int8, collectionkit_id int8, description varchar(4096), item_id int8 not null, primary key (collection_id));
create table INV_CollectionKit (collectionkit_id  bigserial not null, action_id int8 not null, action_off_id int8, category_type_id int8 not null, description varchar(4096), laboratory_id int8, name varchar(255), primary key (collectionkit_id));
create table INV_HAmount (hamount_id  bigserial not null, action_id int8 not null, item_id int8 not null, stock int8, taken int8, primary key (hamount_id));
create table INV_HCategory (hcategory_id  bigserial not null, action_id int8 not null, category_id int8 not null, category_type_id int8 not null, description varchar(4096), name varchar(255), primary key (hcategory_id));
create table INV_HCollection (hcollection_id  bigserial not null, action_id int8 not null, amount int8, collection_id int8, description varchar(4096), primary key (hcollection_id));
create table INV_HCollectionKit (hcollectionkit_id  bigserial not null, action_id int8 not null, category_type_id int8 not null, collectionkit_id int8, description varchar(4096), name varchar(255), primary key (hcollectionkit_id));
create table INV_HItem (hitem_id  bigserial not null, action_id int8 not null, amount int8, barcode varchar(255), catalog varchar(255), description varchar(4096), expiration varchar(255), item_id int8 not null, location varchar(255), location_id int8, threshold int8, units varchar(255), vendor_id int8, primary key (hitem_id));
create table INV_HLaboratory (hlaboratory_id  bigserial not null, action_id int8 not null, description varchar(4096), laboratory_id int8 not null, name varchar(255), primary key (hlaboratory_id));
create table INV_HLocation (hlocation_id  bigserial not null, action_id int8 not null, item_id int8 not null, location varchar(255), primary key (hlocation_id));
create table INV_HVendor (hvendor_id  bigserial not null, action_id int8 not null, address1 varchar(255), address2 varchar(255), address3 varchar(255), contact varchar(255), fax varchar(255), mail varchar(255), name varchar(255), phone varchar(255), site varchar(255), vendor_id int8 not null, zipcode varchar(255), primary key (hvendor_id));
create table INV_Item (item_id  bigserial not null, action_id int8 not null, action_off_id int8, amount int8, barcode varchar(255), catalog varchar(255), category_id int8, description varchar(4096), expiration timestamp, location varchar(255), location_id int8, threshold int8, udate int8, units varchar(255), vendor_id int8, primary key (item_id));
create table INV_LabUserLevel (labuserlevel_id  bigserial not null, action_id int8 not null, action_off_id int8, laboratory_id int8 not null, level_id int8 not null, user_id int8 not null, primary key (labuserlevel_id));
create table INV_Laboratory (laboratory_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), division_id int8, name varchar(255), primary key (laboratory_id));
create table INV_Order (order_id  bigserial not null, action_id int8 not null, action_off_id int8, amount int8, completed varchar(255), item_id int8 not null, orderdate varchar(255), ponumber varchar(255), price numeric, primary key (order_id));
create table INV_Vendor (vendor_id  bigserial not null, action_id int8 not null, action_off_id int8, address1 varchar(255), address2 varchar(255), address3 varchar(255), contact varchar(255), division_id int8, fax varchar(255), mail varchar(255), name varchar(255), phone varchar(255), site varchar(255), zipcode varchar(255), primary key (vendor_id));
create table USE_Action (action_id  bigserial not null, actiondate timestamp not null, actionname_id int8 not null, user_id int8 not null, primary key (action_id));
create table USE_ActionLog (actionlog_id  bigserial not null, action_id int8 not null, action_off_id int8, actiontype_id int8 not null, active int4 not null, parent_id int8 not null, structure_id int8 not null, primary key (actionlog_id));
create table USE_ActionType (actiontype_id  bigserial not null, name varchar(255) not null, table_parent_id int8, table_structure_id int8, primary key (actiontype_id));
create table USE_Barcode (barcode_id  bigserial not null, action_id int8 not null, action_off_id int8, division_id int8, name varchar(255), postfix varchar(255), prefix varchar(255), value int8, primary key (barcode_id));
create table USE_Category (category_id  bigserial not null, name varchar(255) not null, primary key (category_id));
create table USE_ColumnStyle (columnstyle_id  bigserial not null, action_id int8 not null, action_off_id int8, columntype_id int8 not null, columnview_id int8, description varchar(4096), name varchar(255) not null, pos_x int default 0 not null, pos_y int default 0 not null, required bool not null, script varchar(255), structure_id int8 not null, units varchar(255), primary key (columnstyle_id));
create table USE_ColumnStyleDefaults (columnstyledefaults_id  bigserial not null, action_id int8 not null, action_off_id int8, columnstyle_id int8 not null, position int4 not null, value varchar(255), primary key (columnstyledefaults_id));
create table USE_ColumnType (columntype_id  bigserial not null, active bool not null, name varchar(255) not null, primary key (columntype_id));
create table USE_ColumnValue (columnvalue_id  bigserial not null, action_id int8 not null, action_off_id int8, columnstyle_id int8 not null, moment timestamp, money varchar(255), name varchar(255) not null, numerical int8, scientific float8, structure_id int8 not null, units varchar(255), value varchar(255) not null, primary key (columnvalue_id));
create table USE_ColumnView (columnview_id  bigserial not null, active bool not null, name varchar(255) not null, primary key (columnview_id));
create table USE_CurvePoint (curve_id  bigserial not null, measurement_id int8 not null, x numeric(38, 18), y numeric(38, 18), primary key (curve_id));
create table USE_CustomType (customtype_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), laboratory_id int8, name varchar(255) not null, pos_x int default 0 not null, task_id int8, type_id int8 not null, primary key (customtype_id));
create table USE_Division (division_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), name varchar(255) not null, primary key (division_id));
create table USE_Document (document_id  bigserial not null, action_id int8 not null, action_off_id int8, content bytea, contentType varchar(255), documentFolder_id int8 not null, name varchar(255), parent_id int8 not null, status int8 not null, type int8 not null, version int8 not null, primary key (document_id));
create table USE_DocumentFolder (documentFolder_id  bigserial not null, laboratory_id int8 not null, primary key (documentFolder_id));
create table USE_Experiment (experiment_id  bigserial not null, action_id int8 not null, action_off_id int8, assignment_id int8 not null, comment varchar(4096) not null, customtype_id int8, end_date timestamp, name varchar(255) not null, priority int8 not null, start_date timestamp, termination varchar(4096), primary key (experiment_id));
create table USE_ExperimentUserLevel (experimentuserlevel_id  bigserial not null, action_id int8 not null, action_off_id int8, experiment_id int8 not null, level_id int8 not null, user_id int8 not null, primary key (experimentuserlevel_id));
create table USE_HBarcode (hbarcode_id  bigserial not null, action_id int8 not null, barcode_id int8 not null, name varchar(255), postfix varchar(255), prefix varchar(255), value int8, primary key (hbarcode_id));
create table USE_HColumnStyle (hcolumnstyle_id  bigserial not null, action_id int8 not null, columnstyle_id int8 not null, columntype_id int8 not null, columnview_id int8, description varchar(4096), name varchar(255) not null, pos_x int default 0 not null, pos_y int default 0 not null, required bool not null, script varchar(255), units varchar(255), primary key (hcolumnstyle_id));
create table USE_HColumnValue (hcolumnvalue_id  bigserial not null, action_id int8 not null, columnvalue_id int8 not null, name varchar(255) not null, units varchar(255), value varchar(255) not null, primary key (hcolumnvalue_id));
create table USE_HCustomType (hcustomtype_id  bigserial not null, action_id int8 not null, customtype_id int8 not null, description varchar(4096), name varchar(255) not null, pos_x int default 0 not null, type_id int8 not null, primary key (hcustomtype_id));
create table USE_HExperiment (hexperiment_id  bigserial not null, action_id int8 not null, assignment_id int8 not null, comment varchar(4096) not null, process_id int8, end_date timestamp, experiment_id int8, name varchar(255) not null, priority int8 not null, start_date timestamp, termination varchar(4096), primary key (hexperiment_id));
create table USE_HMeasurement (hmeasurement_id  bigserial not null, action_id int8 not null, description varchar(4096), measurement_id int8 not null, name varchar(255) not null, xaxis varchar(255), yaxis varchar(255), primary key (hmeasurement_id));
create table USE_HNoteType (hnotetype_id  bigserial not null, action_id int8 not null, laboratory_id int8, name varchar(255), notetype_id int8 not null, parent_type int8, primary key (hnotetype_id));
create table USE_HProcess (hprocess_id  bigserial not null, action_id int8 not null, description varchar(4096), name varchar(255), parallel int4 not null, process_id int8 not null, primary key (hprocess_id));
create table USE_HProcessRun (hprocessrun_id  bigserial not null, action_id int8 not null, assignment_id int8 not null, comment varchar(4096) not null, name varchar(255) not null, processrun_id int8 not null, primary key (hprocessrun_id));
create table USE_HProcessScheduler (hprocessScheduler_id  bigserial not null, action_id int8 not null, continue_every int8, duration int4, end_date timestamp, processScheduler_id int8, start_age int8, start_date timestamp, start_time varchar(255), primary key (hprocessScheduler_id));
create table USE_HTask (htask_id  bigserial not null, action_id int8 not null, description varchar(4096), name varchar(255), pos_x int default 0 not null, task_id int8, primary key (htask_id));
create table USE_Level (level_id  bigserial not null, name varchar(255) not null, primary key (level_id));
create table USE_Measurement (measurement_id  bigserial not null, action_id int8 not null, action_off_id int8, animal_id int8 not null, customtype_id int8, description varchar(4096), experiment_id int8 not null, name varchar(255) not null, xaxis varchar(255), yaxis varchar(255), primary key (measurement_id));
create table USE_Note (note_id  bigserial not null, action_id int8 not null, action_off_id int8, comment varchar(4096), name varchar(255), parent_id int8, parent_type int8, type int8, primary key (note_id));
create table USE_NoteType (notetype_id  bigserial not null, action_id int8 not null, action_off_id int8, laboratory_id int8, name varchar(255) not null, parent_type int8 not null, primary key (notetype_id));
create table USE_Notification (notification_id  bigserial not null, action_id int8 not null, action_off_id int8, actiondate timestamp, count int8, division_id int8, name varchar(255), notification varchar(4096), type_id int8, primary key (notification_id));
create table USE_Process (process_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), laboratory_id int8, name varchar(255), parallel int4 not null, primary key (process_id));
create table USE_ProcessRun (processrun_id  bigserial not null, action_id int8 not null, action_off_id int8, assignment_id int8 not null, comment varchar(4096) not null, name varchar(255) not null, process_id int8, termination varchar(4096), primary key (processrun_id));
create table USE_ProcessScheduler (processScheduler_id  bigserial not null, action_id int8 not null, action_off_id int8, continue_every int8, duration int4, end_date timestamp, process_id int8 not null, start_age int8, start_date timestamp, start_time varchar(255), structure_id int8 not null, type_id int8 not null, primary key (processScheduler_id));
create table USE_SearchQuery (searchquery_id  bigserial not null, action_id int8 not null, action_off_id int8, animal varchar(255), breeding bool not null, date_of_birth timestamp, date_of_death timestamp, father_id int8, gender int8, generation int8, laboratory_id int8, litter_id int8, mother_id int8, name varchar(4096) not null, pedigree_number varchar(255), some_id varchar(255), species_id int8, strain varchar(255), type_of_cross_id int8, primary key (searchquery_id));
create table USE_SearchValue (searchvalue_id  bigserial not null, columnstyle_id int8 not null, structure_id int8 not null, value varchar(255), primary key (searchvalue_id));
create table USE_Task (task_id  bigserial not null, action_id int8 not null, action_off_id int8, customtype_id int8, description varchar(4096), name varchar(255), pos_x int default 0 not null, process_id int8, primary key (task_id));
create table USE_TaskRun (taskrun_id  bigserial not null, action_id int8 not null, action_off_id int8, claim_id int8, processrun_id int8, task_id int8, primary key (taskrun_id));
create table USE_User (user_id  bigserial not null, action_id int8 not null, action_off_id int8, email varchar(255), location varchar(255), name varchar(255) not null, password bytea, phone varchar(255), screenname varchar(255), primary key (user_id));
create table USE_UserCategoryDivision (usercategorydivision_id  bigserial not null, action_id int8 not null, action_off_id int8, batch_id int8, category_id int8 not null, container_id int8, division_id int8, experiment_id int8, laboratory_id int8, lastVisited varchar(4096), preset bool not null, project_id int8, user_id int8 not null, primary key (usercategorydivision_id));
create table USE_UserLogged (userlogged_id  bigserial not null, cdate timestamp not null, host varchar(255), user_id int8 not null, primary key (userlogged_id));
create table WF_Assignee (assignee_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), user_id int8 not null, work_id int8 not null, primary key (assignee_id));
create table WF_Priority (priority_id  bigserial not null, action_id int8 not null, action_off_id int8, description varchar(4096), laboratory_id int8, name varchar(255) not null, primary key (priority_id));
create table WF_Work (work_id  bigserial not null, action_id int8 not null, action_off_id int8, confidential bool not null, description varchar(4096), expiration timestamp, laboratory_id int8, name varchar(255), parent_id int8, priority int8 not null, reaction int8, requestDate varchar(255), response varchar(4096), responseDate varchar(255), task_id int8, primary key (work_id));

-- Tables only the raw SQL reads.
create table USE_ActionName (actionname_id bigserial not null, name varchar(255), primary key (actionname_id));
create table USE_DocumentStatus (documentstatus_id bigserial not null, name varchar(255), primary key (documentstatus_id));

create index IDX_Animal_action_off on HGP_Animal (action_off_id);
create index IDX_Animal_generation on HGP_Animal (generation);
create index IDX_Animal_last_litter on HGP_Animal (last_litter_id);
create index IDX_Anima_mother on HGP_Animal (mother_id);
create index IDX_Animal_date_of_death on HGP_Animal (date_of_death);
create index IDX_Animal_date_of_birth on HGP_Animal (date_of_birth);
create index IDX_Animal_type_of_cross on HGP_Animal (type_of_cross_id);
create index IDX_Animal_pedigree_number on HGP_Animal (pedigree_number);
create index IDX_Animal_some on HGP_Animal (some_id);
create index IDX_Anima_father on HGP_Animal (father_id);
create index IDX_Animal_laboratory on HGP_Animal (laboratory_id);
create index IDX_Animal_error on HGP_Animal (error);
create index IDX_Animal_action on HGP_Animal (action_id);
create index IDX_Animal_name on HGP_Animal (name);
create index IDX_Animal_species on HGP_Animal (species_id);
create index IDX_Animal_breeding on HGP_Animal (breeding);
create index IDX_Animal_litter on HGP_Animal (litter_id);
create index IDX_Animal_gender on HGP_Animal (gender);
create index IDX_Animal_strain on HGP_Animal (strain_id);
create index IDX_Cage_laboratory on HGP_Cage (laboratory_id);
create index IDX_Cage_location on HGP_Cage (location);
create index IDX_Cage_action_off on HGP_Cage (action_off_id);
create index IDX_Cage_name on HGP_Cage (name);
create index IDX_Cage_action on HGP_Cage (action_id);
create index IDX_Cage_item on HGP_Cage (item_id);
create index IDX_Cage_location_id on HGP_Cage (location_id);
create index IDX_Chromosome_description on HGP_Chromosome (description);
create index IDX_Chromosome_name on HGP_Chromosome (name);
create index IDX_Chromosome_action_off on HGP_Chromosome (action_off_id);
create index IDX_Chromosome_species on HGP_Chromosome (species_id);
create index IDX_Chromosome_action on HGP_Chromosome (action_id);
create index IDX_Event_event_date on HGP_Event (event_date);
create index IDX_Event_comment on HGP_Event (comment);
create index IDX_Event_laboratory on HGP_Event (laboratory_id);
create index IDX_Event_event_type on HGP_Event (event_type_id);
create index IDX_Event_animal on HGP_Event (animal_id);
create index IDX_Event_action on HGP_Event (action_id);
create index IDX_EventType_species on HGP_EventType (species_id);
create index IDX_EventType_description on HGP_EventType (description);
create index IDX_EventType_name on HGP_EventType (name);
create index IDX_EventType_action_off on HGP_EventType (action_off_id);
create index IDX_EventType_laboratory on HGP_EventType (laboratory_id);
create index IDX_EventType_pos_y on HGP_EventType (pos_y);
create index IDX_EventType_help on HGP_EventType (help);
create index IDX_EventType_pos_x on HGP_EventType (pos_x);
create index IDX_EventType_type on HGP_EventType (type);
create index IDX_EventType_action on HGP_EventType (action, action_id);
create index IDX_Gene_action_off on HGP_Gene (action_off_id);
create index IDX_Gene_parent on HGP_Gene (parent_id);
create index IDX_Gene_name on HGP_Gene (name);
create index IDX_Gene_type on HGP_Gene (type_id);
create index IDX_Gene_chromosome on HGP_Gene (chromosome_id);
create index IDX_Gene_action on HGP_Gene (action_id);
create index IDX_Gene_description on HGP_Gene (description);
create index IDX_HAnimal_date_of_birth on HGP_HAnimal (date_of_birth);
create index IDX_HAnimal_animal on HGP_HAnimal (animal_id);
create index IDX_HAnimal_pedigree_number on HGP_HAnimal (pedigree_number);
create index IDX_HAnimal_type_of_cross on HGP_HAnimal (type_of_cross_id);
create index IDX_HAnimal_generation on HGP_HAnimal (generation);
create index IDX_HAnimal_date_of_death on HGP_HAnimal (date_of_death);
create index IDX_HAnimal_mother on HGP_HAnimal (mother_id);
create index IDX_HAnimal_gender on HGP_HAnimal (gender);
create index IDX_HAnimal_species on HGP_HAnimal (species_id);
create index IDX_HAnimal_some on HGP_HAnimal (some_id);
create index IDX_HAnimal_laboratory on HGP_HAnimal (laboratory_id);
create index IDX_HAnimal_breeding on HGP_HAnimal (breeding);
create index IDX_HAnimal_action on HGP_HAnimal (action_id);
create index IDX_HAnimal_name on HGP_HAnimal (name);
create index IDX_HAnimal_father on HGP_HAnimal (father_id);
create index IDX_HAnimal_strain on HGP_HAnimal (strain_id);
create index IDX_HAnimal_litter on HGP_HAnimal (litter_id);
create index IDX_HCage_action on HGP_HCage (action_id);
create index IDX_HCage_location on HGP_HCage (location);
create index IDX_HCage_location_id on HGP_HCage (location_id);
create index IDX_HCage_item on HGP_HCage (item_id);
create index IDX_HCage_laboratory on HGP_HCage (laboratory_id);
create index IDX_HCage_cage on HGP_HCage (cage_id);
create index IDX_HCage_name on HGP_HCage (name);
create index IDX_HChromosome_description on HGP_HChromosome (description);
create index IDX_HChromosome_chromosome on HGP_HChromosome (chromosome_id);
create index IDX_HChromosome_name on HGP_HChromosome (name);
create index IDX_HChromosome_action on HGP_HChromosome (action_id);
create index IDX_HGene_action on HGP_HGene (action_id);
create index IDX_HGene_description on HGP_HGene (description);
create index IDX_HGene_name on HGP_HGene (name);
create index IDX_HGene_gene on HGP_HGene (gene_id);
create index IDX_HLitter_littery on HGP_HLitter (litter_id);
create index IDX_HLitter_some on HGP_HLitter (some_id);
create index IDX_HLitter_laboratory on HGP_HLitter (laboratory_id);
create index IDX_HLitter_name on HGP_HLitter (name);
create index IDX_HLitter_type_of_cross on HGP_HLitter (type_of_cross_id);
create index IDX_HLitter_father on HGP_HLitter (father_id);
create index IDX_HLitter_pedigree_number on HGP_HLitter (pedigree_number);
create index IDX_HLitter_action on HGP_HLitter (action_id);
create index IDX_HLitter_generation on HGP_HLitter (generation);
create index IDX_HLitter_mother on HGP_HLitter (mother_id);
create index IDX_HMarker_description on HGP_HMarker (description);
create index IDX_HMarker_action on HGP_HMarker (action_id);
create index IDX_HMarker_marker_id on HGP_HMarker (marker_id);
create index IDX_HMarker_stop on HGP_HMarker (stop);
create index IDX_HMarker_name on HGP_HMarker (name);
create index IDX_HMarker_start on HGP_HMarker (start);
create index IDX_HSpecies_name on HGP_HSpecies (name);
create index IDX_HSpecies_action on HGP_HSpecies (action_id);
create index IDX_HSpecies_species on HGP_HSpecies (species_id);
create index IDX_HSpecies_comment on HGP_HSpecies (comment);
create index IDX_HStrain_name on HGP_HStrain (name);
create index IDX_HStrain_species on HGP_HStrain (species_id);
create index IDX_HStrain_genes on HGP_HStrain (genes);
create index IDX_HStrain_action on HGP_HStrain (action_id);
create index IDX_HStrain_mutation_types on HGP_HStrain (mutationTypes);
create index IDX_HStrain_alleles on HGP_HStrain (alleles);
create index IDX_HStrain_strain on HGP_HStrain (strain_id);
create index IDX_Litter_action on HGP_Litter (action_id);
create index IDX_Litter_name on HGP_Litter (name);
create index IDX_Litter_action_off on HGP_Litter (action_off_id);
create index IDX_Litter_laboratory on HGP_Litter (laboratory_id);
create index IDX_Litter_some on HGP_Litter (some_id);
create index IDX_Litter_father on HGP_Litter (father_id);
create index IDX_Litter_generation on HGP_Litter (generation);
create index IDX_Litter_type_of_cross on HGP_Litter (type_of_cross_id);
create index IDX_Litter_mother on HGP_Litter (mother_id);
create index IDX_Litter_pedigree_number on HGP_Litter (pedigree_number);
create index IDX_LitterEvent_event on HGP_LitterEvent (event_id);
create index IDX_LitterEvent_action_off on HGP_LitterEvent (action_off_id);
create index IDX_LitterEvent_action on HGP_LitterEvent (action_id);
create index IDX_LitterEvent_litter on HGP_LitterEvent (litter_id);
create index IDX_Marker_stop on HGP_Marker (stop);
create index IDX_Marker_allele_id on HGP_Marker (allele_id);
create index IDX_Marker_action on HGP_Marker (action_id);
create index IDX_Marker_animal on HGP_Marker (animal_id);
create index IDX_Marker_type on HGP_Marker (type_id);
create index IDX_Marker_start on HGP_Marker (start);
create index IDX_Marker_description on HGP_Marker (description);
create index IDX_Marker_chromosome on HGP_Marker (chromosome_id);
create index IDX_Marker_allele on HGP_Marker (allele);
create index IDX_Marker_name on HGP_Marker (name);
create index IDX_Marker_action_off on HGP_Marker (action_off_id);
create index IDX_Species_name on HGP_Species (name);
create index IDX_Species_action_off on HGP_Species (action_off_id);
create index IDX_Species_laboratory on HGP_Species (laboratory_id);
create index IDX_Species_task on HGP_Species (task_id);
create index IDX_Species_action on HGP_Species (action_id);
create index IDX_Species_comment on HGP_Species (comment);
create index IDX_State_state_type on HGP_State (state_type_id);
create index IDX_State_action on HGP_State (action_id);
create index IDX_State_animal on HGP_State (animal_id);
create index IDX_State_action_off on HGP_State (action_off_id);
create index IDX_State_comment on HGP_State (comment);
create index IDX_StateType_type on HGP_StateType (type);
create index IDX_StateType_laboratory on HGP_StateType (laboratory_id);
create index IDX_StateType_species on HGP_StateType (species_id);
create index IDX_StateType_help on HGP_StateType (help);
create index IDX_StateType_name on HGP_StateType (name);
create index IDX_Strain_mutation_types on HGP_Strain (mutationTypes);
create index IDX_Strain_species on HGP_Strain (species_id);
create index IDX_Strain_name on HGP_Strain (name);
create index IDX_Strain_alleles on HGP_Strain (alleles);
create index IDX_Strain_action on HGP_Strain (action_id);
create index IDX_Strain_action_off on HGP_Strain (action_off_id);
create index IDX_Strain_genes on HGP_Strain (genes);
create index IDX_Transfer_cage_id on HGP_Transfer (cage_id);
create index IDX_Transfer_action on HGP_Transfer (action_id);
create index IDX_Transfer_animal_id on HGP_Transfer (animal_id);
create index IDX_Transfer_comment on HGP_Transfer (comment);
create index IDX_Transfer_transfer_date on HGP_Transfer (transfer_date);
create index IDX_Transfer_action_off on HGP_Transfer (action_off_id);
create index IDX_Category_action_off on INV_Category (action_off_id);
create index IDX_Category_name on INV_Category (name);
create index IDX_Category_description on INV_Category (description);
create index IDX_Category_laboratory on INV_Category (laboratory_id);
create index IDX_Category_category_type on INV_Category (category_type_id);
create index IDX_Category_action on INV_Category (action_id);
create index IDX_CategoryType_action_off on INV_CategoryType (action_off_id);
create index IDX_CategoryType_action on INV_CategoryType (action_id);
create index IDX_CategoryType_name on INV_CategoryType (name);
create index IDX_Collection_action on INV_Collection (action_id);
create index IDX_Collection_amount on INV_Collection (amount);
create index IDX_Collection_description on INV_Collection (description);
create index IDX_Collection_action_off on INV_Collection (action_off_id);
create index IDX_Collection_item on INV_Collection (item_id);
create index IDX_Collection_collectionkit on INV_Collection (collectionkit_id);
create index IDX_CollectionKit_action on INV_CollectionKit (action_id);
create index IDX_CollectionKit_action_off on INV_CollectionKit (action_off_id);
create index IDX_CollectionKit_name on INV_CollectionKit (name);
create index IDX_CollectionKit_description on INV_CollectionKit (description);
create index IDX_CollectionKit_laboratory on INV_CollectionKit (laboratory_id);
create index IDX_CollectionKit_category_type on INV_CollectionKit (category_type_id);
create index IDX_HAmount_taken on INV_HAmount (taken);
create index IDX_HAmount_action on INV_HAmount (action_id);
create index IDX_HAmount_stock on INV_HAmount (stock);
create index IDX_HAmount_item on INV_HAmount (item_id);
create index IDX_HCategory_category_type on INV_HCategory (category_type_id);
create index IDX_HCategory_description on INV_HCategory (description);
create index IDX_HCategory_category on INV_HCategory (category_id);
create index IDX_HCategory_action on INV_HCategory (action_id);
create index IDX_HCategory_name on INV_HCategory (name);
create index IDX_HCollection_description on INV_HCollection (description);
create index IDX_HCollection_amount on INV_HCollection (amount);
create index IDX_HCollection_collection on INV_HCollection (collection_id);
create index IDX_HCollection_action on INV_HCollection (action_id);
create index IDX_HCollectionKit_category_type on INV_HCollectionKit (category_type_id);
create index IDX_HCollectionKit_description on INV_HCollectionKit (description);
create index IDX_HCollectionKit_action on INV_HCollectionKit (action_id);
create index IDX_HCollectionKit_collectionkit on INV_HCollectionKit (collectionkit_id);
create index IDX_HCollectionKit_name on INV_HCollectionKit (name);
create index IDX_HItem_description on INV_HItem (description);
create index IDX_HItem_location on INV_HItem (location);
create index IDX_HItem_amount on INV_HItem (amount);
create index IDX_HItem_expiration on INV_HItem (expiration);
create index IDX_HItem_item on INV_HItem (item_id);
create index IDX_HItem_catalog on INV_HItem (catalog);
create index IDX_HItem_action on INV_HItem (action_id);
create index IDX_HItem_barcode on INV_HItem (barcode);
create index IDX_HItem_threshold on INV_HItem (threshold);
create index IDX_HItem_locationid on INV_HItem (location_id);
create index IDX_HItem_vendor on INV_HItem (vendor_id);
create index IDX_HLaboratory_action on INV_HLaboratory (action_id);
create index IDX_HLaboratory_name on INV_HLaboratory (name);
create index IDX_HLaboratory_laboratory on INV_HLaboratory (laboratory_id);
create index IDX_HLaboratory_description on INV_HLaboratory (description);
create index IDX_HLocation_item on INV_HLocation (item_id);
create index IDX_HLocation_location on INV_HLocation (location);
create index IDX_HLocation_action on INV_HLocation (action_id);
create index IDX_HVendor_vendor on INV_HVendor (vendor_id);
create index IDX_HVendor_name on INV_HVendor (name);
create index IDX_HVendor_action on INV_HVendor (action_id);
create index IDX_Item_barcode on INV_Item (barcode);
create index IDX_Item_location on INV_Item (location);
create index IDX_Item_vendor on INV_Item (vendor_id);
create index IDX_Item_expiration on INV_Item (expiration);
create index IDX_Itemcategory_id on INV_Item (category_id);
create index IDX_Item_action on INV_Item (action_id);
create index IDX_Item_udate on INV_Item (udate);
create index IDX_Item_action_off on INV_Item (action_off_id);
create index IDX_Item_description on INV_Item (description);
create index IDX_Item_amount on INV_Item (amount);
create index IDX_Item_locationid on INV_Item (location_id);
create index IDX_Item_catalog on INV_Item (catalog);
create index IDX_Item_threshold on INV_Item (threshold);
create index IDX_LabUserLevel_laboratory on INV_LabUserLevel (laboratory_id);
create index IDX_LabUserLevel_action_off on INV_LabUserLevel (action_off_id);
create index IDX_LabUserLevel_user on INV_LabUserLevel (user_id);
create index IDX_LabUserLevel_level on INV_LabUserLevel (level_id);
create index IDX_LabUserLevel_action on INV_LabUserLevel (action_id);
create index IDX_Laboratory_name on INV_Laboratory (name);
create index IDX_Laboratory_action on INV_Laboratory (action_id);
create index IDX_Laboratory_division on INV_Laboratory (division_id);
create index IDX_Laboratory_action_off on INV_Laboratory (action_off_id);
create index IDX_Laboratory_description on INV_Laboratory (description);
create index IDX_Order_action on INV_Order (action_id);
create index IDX_Order_ponumber on INV_Order (ponumber);
create index IDX_Order_item on INV_Order (item_id);
create index IDX_Order_completed on INV_Order (completed);
create index IDX_Order_orderdate on INV_Order (orderdate);
create index IDX_Order_action_off on INV_Order (action_off_id);
create index IDX_Vendor_action on INV_Vendor (action_id);
create index IDX_Vendor_division on INV_Vendor (division_id);
create index IDX_Vendor_name on INV_Vendor (name);
create index IDX_Vendor_action_off on INV_Vendor (action_off_id);
create index IDX_Action_actiondate on USE_Action (actiondate);
create index IDX_Action_user on USE_Action (user_id);
create index IDX_Action_actionname on USE_Action (actionname_id);
create index IDX_ActionLog_action_off on USE_ActionLog (action_off_id);
create index IDX_ActionLog_actiontype on USE_ActionLog (actiontype_id);
create index IDX_ActionLog_structure on USE_ActionLog (structure_id);
create index IDX_ActionLog_action on USE_ActionLog (action_id);
create index IDX_ActionLog_parent on USE_ActionLog (parent_id);
create index IDX_ActionType_table_structure on USE_ActionType (table_structure_id);
create index IDX_ActionType_table_parent on USE_ActionType (table_parent_id);
create index IDX_Barcode_division on USE_Barcode (division_id);
create index IDX_Barcode_action on USE_Barcode (action_id);
create index IDX_Barcode_name on USE_Barcode (name);
create index IDX_Barcode_prefix on USE_Barcode (prefix);
create index IDX_Barcode_action_off on USE_Barcode (action_off_id);
create index IDX_Barcode_postfix on USE_Barcode (postfix);
create index IDX_Barcode_value on USE_Barcode (value);
create index IDX_ColumnStyle_columntype on USE_ColumnStyle (columntype_id);
create index IDX_ColumnStyle_columnview on USE_ColumnStyle (columnview_id);
create index IDX_ColumnStyle_action_off on USE_ColumnStyle (action_off_id);
create index IDX_ColumnStyle_pos_x on USE_ColumnStyle (pos_x);
create index IDX_ColumnStyle_units on USE_ColumnStyle (units);
create index IDX_ColumnStyle_structure on USE_ColumnStyle (structure_id);
create index IDX_ColumnStyle_action on USE_ColumnStyle (action_id);
create index IDX_ColumnStyle_pos_y on USE_ColumnStyle (pos_y);
create index IDX_ColumnStyleDefaults_value on USE_ColumnStyleDefaults (value);
create index IDX_ColumnStyleDefaults_action_off on USE_ColumnStyleDefaults (action_off_id);
create index IDX_ColumnStyleDefaults_action on USE_ColumnStyleDefaults (action_id);
create index IDX_ColumnStyleDefaults_columnstyle on USE_ColumnStyleDefaults (columnstyle_id);
create index IDX_ColumnValue_action on USE_ColumnValue (action_id);
create index IDX_ColumnValue_structure on USE_ColumnValue (structure_id);
create index IDX_ColumnValue_columnstyle on USE_ColumnValue (columnstyle_id);
create index IDX_ColumnValue_value on USE_ColumnValue (value);
create index IDX_ColumnValue_scientific on USE_ColumnValue (scientific);
create index IDX_ColumnValue_moment on USE_ColumnValue (moment);
create index IDX_ColumnValue_numerical on USE_ColumnValue (numerical);
create index IDX_ColumnValue_money on USE_ColumnValue (money);
create index IDX_ColumnValue_action_off on USE_ColumnValue (action_off_id);
create index IDX_ColumnValue_units on USE_ColumnValue (units);
create index IDX_CurvePoint_measurement on USE_CurvePoint (measurement_id);
create index IDX_CustomType_laboratory on USE_CustomType (laboratory_id);
create index IDX_CustomType_task on USE_CustomType (task_id);
create index IDX_CustomType_action on USE_CustomType (action_id);
create index IDX_CustomType_type on USE_CustomType (type_id);
create index IDX_CustomType_pos_x on USE_CustomType (pos_x);
create index IDX_CustomType_description on USE_CustomType (description);
create index IDX_CustomType_action_off on USE_CustomType (action_off_id);
create index IDX_CustomType_name on USE_CustomType (name);
create index IDX_Division_action_off on USE_Division (action_off_id);
create index IDX_Division_action on USE_Division (action_id);
create index IDX_Document_action_off on USE_Document (action_off_id);
create index IDX_Document_parent on USE_Document (parent_id);
create index IDX_Document_documentFolder on USE_Document (documentFolder_id);
create index IDX_Document_status on USE_Document (status);
create index IDX_Document_type on USE_Document (type);
create index IDX_Document_name on USE_Document (name);
create index IDX_Document_action on USE_Document (action_id);
create index IDX_DocumentFolder_laboratory on USE_DocumentFolder (laboratory_id);
create index IDX_Experiment_action on USE_Experiment (action_id);
create index IDX_Experiment_action_off on USE_Experiment (action_off_id);
create index IDX_Experiment_customtype_id on USE_Experiment (customtype_id);
create index IDX_Experiment_comment on USE_Experiment (comment);
create index IDX_Experiment_name on USE_Experiment (name);
create index IDX_Experiment_assignment on USE_Experiment (assignment_id);
create index IDX_Experiment_termination on USE_Experiment (termination);
create index IDX_Experiment_end_date on USE_Experiment (end_date);
create index IDX_Experiment_priority on USE_Experiment (priority);
create index IDX_Experiment_start_date on USE_Experiment (start_date);
create index IDX_ExperimentUserLevel_user on USE_ExperimentUserLevel (user_id);
create index IDX_ExperimentUserLevel_level on USE_ExperimentUserLevel (level_id);
create index IDX_ExperimentUserLevel_action on USE_ExperimentUserLevel (action_id);
create index IDX_ExperimentUserLevel_experiment on USE_ExperimentUserLevel (experiment_id);
create index IDX_ExperimentUserLevel_action_off on USE_ExperimentUserLevel (action_off_id);
create index IDX_HBarcode_action on USE_HBarcode (action_id);
create index IDX_HBarcode_barcode on USE_HBarcode (barcode_id);
create index IDX_HBarcode_value on USE_HBarcode (value);
create index IDX_HBarcode_prefix on USE_HBarcode (prefix);
create index IDX_HBarcode_name on USE_HBarcode (name);
create index IDX_HBarcode_postfix on USE_HBarcode (postfix);
create index IDX_HColumnStyle_action on USE_HColumnStyle (action_id);
create index IDX_HColumnStyle_units on USE_HColumnStyle (units);
create index IDX_HColumnStyle_columntype on USE_HColumnStyle (columntype_id);
create index IDX_HColumnStyle_columnview on USE_HColumnStyle (columnview_id);
create index IDX_HColumnStyle_pos_y on USE_HColumnStyle (pos_y);
create index IDX_HColumnStyle_columnstyle on USE_HColumnStyle (columnstyle_id);
create index IDX_HColumnStyle_pos_x on USE_HColumnStyle (pos_x);
create index IDX_HColumnValue_columnvalue on USE_HColumnValue (columnvalue_id);
create index IDX_HColumnValue_value on USE_HColumnValue (value);
create index IDX_HColumnValue_action on USE_HColumnValue (action_id);
create index IDX_HColumnValue_units on USE_HColumnValue (units);
create index IDX_HCustomType_action on USE_HCustomType (action_id);
create index IDX_HCustomType_type on USE_HCustomType (type_id);
create index IDX_HCustomType_description on USE_HCustomType (description);
create index IDX_HCustomType_pos_x on USE_HCustomType (pos_x);
create index IDX_HCustomType_customtype on USE_HCustomType (customtype_id);
create index IDX_HCustomType_name on USE_HCustomType (name);
create index IDX_HExperiment_priority on USE_HExperiment (priority);
create index IDX_HExperiment_comment on USE_HExperiment (comment);
create index IDX_HExperiment_termination on USE_HExperiment (termination);
create index IDX_HExperiment_experiment_id on USE_HExperiment (experiment_id);
create index IDX_HExperiment_end_date on USE_HExperiment (end_date);
create index IDX_HExperiment_name on USE_HExperiment (name);
create index IDX_HExperiment_start_date on USE_HExperiment (start_date);
create index IDX_HExperiment_assignment on USE_HExperiment (assignment_id);
create index IDX_HExperiment_action on USE_HExperiment (action_id);
create index IDX_HExperiment_customtype_id on USE_HExperiment (process_id);
create index IDX_HMeasurement_name on USE_HMeasurement (name);
create index IDX_HMeasurement_action on USE_HMeasurement (action_id);
create index IDX_HMeasurement_description on USE_HMeasurement (description);
create index IDX_HMeasurement_measurement on USE_HMeasurement (measurement_id);
create index IDX_HNoteType_name on USE_HNoteType (name);
create index IDX_HNoteType_parent_type on USE_HNoteType (parent_type);
create index IDX_HNoteType_notetype on USE_HNoteType (notetype_id);
create index IDX_HNoteType_action on USE_HNoteType (action_id);
create index IDX_HNoteType_laboratory on USE_HNoteType (laboratory_id);
create index IDX_HProcess_process on USE_HProcess (process_id);
create index IDX_HProcess_action on USE_HProcess (action_id);
create index IDX_HProcess_parallel on USE_HProcess (parallel);
create index IDX_HProcess_description on USE_HProcess (description);
create index IDX_HProcess_name on USE_HProcess (name);
create index IDX_HProcessRun_name on USE_HProcessRun (name);
create index IDX_HProcessRun_processrun_id on USE_HProcessRun (processrun_id);
create index IDX_HProcessRun_action on USE_HProcessRun (action_id);
create index IDX_HProcessRun_assignment on USE_HProcessRun (assignment_id);
create index IDX_HProcessRun_comment on USE_HProcessRun (comment);
create index IDX_HProcessScheduler_start_duration on USE_HProcessScheduler (duration);
create index IDX_HProcessScheduler_start_time on USE_HProcessScheduler (start_time);
create index IDX_HProcessScheduler_start_date on USE_HProcessScheduler (start_date);
create index IDX_HProcessScheduler_end_date on USE_HProcessScheduler (end_date);
create index IDX_HProcessScheduler_start_age on USE_HProcessScheduler (start_age);
create index IDX_HProcessScheduler_action on USE_HProcessScheduler (action_id);
create index IDX_HProcessScheduler_continue_every on USE_HProcessScheduler (continue_every);
create index IDX_HProcessScheduler_processScheduler on USE_HProcessScheduler (processScheduler_id);
create index IDX_HTask_name on USE_HTask (name);
create index IDX_HTask_task on USE_HTask (task_id);
create index IDX_HTask_description on USE_HTask (description);
create index IDX_HTask_action on USE_HTask (action_id);
create index IDX_HTask_pos_x on USE_HTask (pos_x);
create index IDX_Measurement_name on USE_Measurement (name);
create index IDX_Measurement_animal on USE_Measurement (animal_id);
create index IDX_Measurement_description on USE_Measurement (description);
create index IDX_Measurement_customtype_id on USE_Measurement (customtype_id);
create index IDX_Measurement_experiment on USE_Measurement (experiment_id);
create index IDX_Measurement_action on USE_Measurement (action_id);
create index IDX_Measurement_action_off on USE_Measurement (action_off_id);
create index IDX_Note_type on USE_Note (type);
create index IDX_Note_action on USE_Note (action_id);
create index IDX_Note_name on USE_Note (name);
create index IDX_Note_parent_type on USE_Note (parent_type);
create index IDX_Note_action_off on USE_Note (action_off_id);
create index IDX_Note_parent on USE_Note (parent_id);
create index IDX_NoteType_name on USE_NoteType (name);
create index IDX_NoteType_action_off on USE_NoteType (action_off_id);
create index IDX_NoteType_action on USE_NoteType (action_id);
create index IDX_NoteType_laboratory on USE_NoteType (laboratory_id);
create index IDX_NoteType_parent_type on USE_NoteType (parent_type);
create index IDX_Notification_name on USE_Notification (name);
create index IDX_Notification_action_off on USE_Notification (action_off_id);
create index IDX_Notification_division on USE_Notification (division_id);
create index IDX_Notification_action on USE_Notification (action_id);
create index IDX_Notification_actiondate on USE_Notification (actiondate);
create index IDX_Notification_type on USE_Notification (type_id);
create index IDX_Process_parallel on USE_Process (parallel);
create index IDX_Process_laboratory on USE_Process (laboratory_id);
create index IDX_Process_description on USE_Process (description);
create index IDX_Process_action_off on USE_Process (action_off_id);
create index IDX_Process_name on USE_Process (name);
create index IDX_Process_action on USE_Process (action_id);
create index IDX_ProcessRun_assignment on USE_ProcessRun (assignment_id);
create index IDX_ProcessRun_comment on USE_ProcessRun (comment);
create index IDX_ProcessRun_process_id on USE_ProcessRun (process_id);
create index IDX_ProcessRun_name on USE_ProcessRun (name);
create index IDX_ProcessRun_action on USE_ProcessRun (action_id);
create index IDX_ProcessRun_action_off on USE_ProcessRun (action_off_id);
create index IDX_ProcessRun_termination on USE_ProcessRun (termination);
create index IDX_ProcessScheduler_action on USE_ProcessScheduler (action_id);
create index IDX_ProcessScheduler_start_age on USE_ProcessScheduler (start_age);
create index IDX_ProcessScheduler_start_time on USE_ProcessScheduler (start_time);
create index IDX_ProcessScheduler_action_off on USE_ProcessScheduler (action_off_id);
create index IDX_ProcessScheduler_end_date on USE_ProcessScheduler (end_date);
create index IDX_ProcessScheduler_start_duration on USE_ProcessScheduler (duration);
create index IDX_ProcessScheduler_continue_every on USE_ProcessScheduler (continue_every);
create index IDX_ProcessScheduler_structure on USE_ProcessScheduler (structure_id);
create index IDX_ProcessScheduler_type on USE_ProcessScheduler (type_id);
create index IDX_ProcessScheduler_start_date on USE_ProcessScheduler (start_date);
create index IDX_ProcessScheduler_process on USE_ProcessScheduler (process_id);
create index IDX_SearchQuery_action on USE_SearchQuery (action_id);
create index IDX_SearchQuery_laboratory on USE_SearchQuery (laboratory_id);
create index IDX_SearchQuery_action_off on USE_SearchQuery (action_off_id);
create index IDX_SearchQuery_name on USE_SearchQuery (name);
create index IDX_SearchQuery_species on USE_SearchQuery (species_id);
create index IDX_SearchValue_columnstyle on USE_SearchValue (columnstyle_id);
create index IDX_SearchValue_structure on USE_SearchValue (structure_id);
create index IDX_Task_name on USE_Task (name);
create index IDX_Task_process on USE_Task (process_id);
create index IDX_Task_action on USE_Task (action_id);
create index IDX_Task_customtype on USE_Task (customtype_id);
create index IDX_Task_action_off on USE_Task (action_off_id);
create index IDX_Task_description on USE_Task (description);
create index IDX_Task_pos_x on USE_Task (pos_x);
create index task on USE_TaskRun (task_id);
create index IDX_TaskRun_processrun on USE_TaskRun (processrun_id);
create index IDX_TaskRun_action on USE_TaskRun (action_id);
create index IDX_TaskRun_claim on USE_TaskRun (claim_id);
create index IDX_TaskRun_action_off on USE_TaskRun (action_off_id);
create index IDX_User_action_off on USE_User (action_off_id);
create index IDX_User_screenname on USE_User (screenname);
create index IDX_User_name on USE_User (name);
create index IDX_User_action on USE_User (action_id);
create index IDX_UserCategoryDivision_category on USE_UserCategoryDivision (category_id);
create index IDX_UserCategoryDivision_user on USE_UserCategoryDivision (user_id);
create index IDX_UserCategoryDivision_division on USE_UserCategoryDivision (division_id);
create index IDX_UserCategoryDivision_action_off on USE_UserCategoryDivision (action_off_id);
create index IDX_UserCategoryDivision_current on USE_UserCategoryDivision (preset);
create index IDX_UserCategoryDivision_action on USE_UserCategoryDivision (action_id);
create index IDX_UserLogged_cdate on USE_UserLogged (cdate);
create index IDX_UserLogged_user on USE_UserLogged (user_id);
create index IDX_Assignee_action on WF_Assignee (action_id);
create index IDX_Assignee_description on WF_Assignee (description);
create index IDX_Assignee_action_off on WF_Assignee (action_off_id);
create index IDX_Assignee_user on WF_Assignee (user_id);
create index IDX_Assignee_work on WF_Assignee (work_id);
create index IDX_Priority_action on WF_Priority (action_id);
create index IDX_Priority_description on WF_Priority (description);
create index IDX_Priority_name on WF_Priority (name);
create index IDX_Priority_laboratory on WF_Priority (laboratory_id);
create index IDX_Priority_action_off on WF_Priority (action_off_id);
create index IDX_Work_response on WF_Work (response);
create index IDX_Work_parent on WF_Work (parent_id);
create index IDX_Work_reaction on WF_Work (reaction);
create index IDX_Work_action_off on WF_Work (action_off_id);
create index IDX_Work_description on WF_Work (description);
create index IDX_Work_expiration on WF_Work (expiration);
create index IDX_Work_responseDate on WF_Work (responseDate);
create index IDX_Work_action on WF_Work (action_id);
create index IDX_Work_laboratory on WF_Work (laboratory_id);
create index IDX_Work_task on WF_Work (task_id);
create index IDX_Work_name on WF_Work (name);
create index IDX_Work_priority on WF_Work (priority);

-- The first account, which no code path creates: user admin (password admin) in division 1 and laboratory 1.
insert into USE_Action (action_id, user_id, actionname_id, actiondate) values (1, 1, 1, now());
insert into USE_Level (level_id, name) values (1, 'Manager'), (2, 'Member');
insert into USE_Category (category_id, name) values (1, 'Administrator'), (2, 'User');
insert into USE_Division (division_id, name, action_id) values (1, 'Research', 1);
insert into INV_Laboratory (laboratory_id, name, division_id, action_id) values (1, 'Laboratory', 1, 1);
insert into USE_User (user_id, name, password, screenname, action_id) values (1, 'admin', decode(md5('admin'), 'hex'), 'Administrator', 1);
insert into USE_UserCategoryDivision (user_id, category_id, division_id, laboratory_id, preset, action_id) values (1, 1, 1, 1, true, 1);
insert into INV_LabUserLevel (laboratory_id, user_id, level_id, action_id) values (1, 1, 1, 1);
select setval(pg_get_serial_sequence('use_action', 'action_id'), 1);
select setval(pg_get_serial_sequence('use_level', 'level_id'), 2);
select setval(pg_get_serial_sequence('use_category', 'category_id'), 2);
select setval(pg_get_serial_sequence('use_division', 'division_id'), 1);
select setval(pg_get_serial_sequence('inv_laboratory', 'laboratory_id'), 1);
select setval(pg_get_serial_sequence('use_user', 'user_id'), 1);

-- Views the modules share.
-- V_Animal: one row per animal with its current state (the HGP_State row not suppressed) and names.
create view V_Animal as
select a.animal_id, a.name, a.some_id, a.gender, a.species_id, sp.name as species, a.strain_id, sn.name as strain,
	a.date_of_birth, a.date_of_death, a.mother_id, a.father_id, a.litter_id, a.last_litter_id, a.laboratory_id,
	s.state_type_id, st.name as state_type
from HGP_Animal a
left join HGP_Species sp on sp.species_id = a.species_id
left join HGP_Strain sn on sn.strain_id = a.strain_id
left join HGP_State s on s.animal_id = a.animal_id and s.action_off_id is null
left join HGP_StateType st on st.state_type_id = s.state_type_id;
-- V_Values: the current custom-field values of any object, with the position of their column.
create view V_Values as
select cv.structure_id, cv.columnstyle_id, cv.value, cs.pos_x
from USE_ColumnValue cv join USE_ColumnStyle cs on cs.columnstyle_id = cv.columnstyle_id
where cv.action_off_id is null;

-- ==== administration: views, functions and lookup rows ====
-- Names of the actions the code records (Administration.activities inner-joins them); the other shared lookup lists.
insert into USE_ActionName (actionname_id, name) values
(1, 'First account'),
(2, 'Parse inventory'),
(3, 'Update amount'),
(4, 'Place order / Items from catolog / Orders from catolog'),
(5, 'Complete order'),
(6, 'Add laboratory'),
(7, 'Edit laboratory'),
(8, 'Suppress laboratory'),
(9, 'Add vendor'),
(10, 'Edit vendor'),
(11, 'Supress vendor'),
(12, 'Add category'),
(13, 'Edit category'),
(14, 'Supress category'),
(15, 'Add item'),
(16, 'Edit item'),
(17, 'Supress item'),
(18, 'Add note type'),
(19, 'Edit note type'),
(20, 'Supress note type'),
(21, 'Note add'),
(22, 'Upload document / Update document'),
(23, 'Add user'),
(24, 'Edit user'),
(25, 'Supress user'),
(26, 'Lab user level / Change access level'),
(27, 'Disconnect user level'),
(28, 'Add process / Add custom type / Add custom type task / Add task / Add column'),
(29, 'Edit process / Edit custom type / Edit task / Edit column'),
(30, 'Suppress process / Suppress custom type / Suppress task / Suppress column'),
(31, 'Link item parameter / Copy custom type / Copy custom type task / Copy collection kit'),
(32, 'Item annotation'),
(34, 'New process'),
(35, 'Claim task user / Update location'),
(36, 'Complete task / Add collection kit'),
(37, 'Copy process / Edit collection kit'),
(38, 'Suppress collection kit'),
(39, 'Complete process'),
(40, 'Add barcode'),
(41, 'Edit barcode'),
(42, 'Suppress barcode / Take collection kit'),
(46, 'New request'),
(48, 'Complete request'),
(49, 'Change assignee / Change process assignee'),
(50, 'Add species'),
(51, 'Edit species'),
(52, 'Suppress species'),
(53, 'Add cage'),
(54, 'Edit cage'),
(55, 'Suppress cage'),
(56, 'Add animal record'),
(57, 'Transfer animal'),
(58, 'Animal breeding'),
(59, 'Confirm pregnancy'),
(60, 'Terminate pregnancy'),
(61, 'Confirm death'),
(62, 'Release animal'),
(63, 'Wean animals'),
(64, 'Edit animal record'),
(65, 'Add experiment'),
(66, 'Edit experiment'),
(67, 'Suppress experiment'),
(68, 'Experiment user level'),
(69, 'Disconnect experiment user level'),
(70, 'Add process to experiment / Add animals to experiment'),
(71, 'Remove process from experiment / Remove animals from experiment'),
(72, 'Add strain'),
(73, 'Disconnect protocol / Edit strain'),
(74, 'Suppress strain / Edit protocols'),
(75, 'Link collection item'),
(76, 'Edit collection'),
(77, 'Suppress collection'),
(78, 'Add chromosome / Save search query'),
(79, 'Edit chromosome / Edit gene / Supress search query'),
(80, 'Suppress chromosome / Suppress gene'),
(81, 'Add gene'),
(82, 'Add marker'),
(83, 'Edit marker'),
(84, 'Suppress markers'),
(85, 'Upload measurement'),
(86, 'Edit measurement'),
(87, 'Suppress measurement'),
(88, 'Parse records / Load protocol'),
(89, 'Set notification'),
(90, 'Set item signup'),
(91, 'Stop notification'),
(92, 'Set supplies link'),
(93, 'Remove supplies link');
insert into USE_ColumnType (columntype_id, active, name) values (1, true, 'String'), (2, true, 'Integer'), (3, true, 'Date'), (4, true, 'Decimal'),
 (5, true, 'Currency'), (6, true, 'Date/Time'), (7, true, 'Inventory item'), (8, true, 'Inventory category'), (9, true, 'Inventory category type'), (10, true, 'Barcode');
insert into USE_ColumnView (columnview_id, active, name) values (1, true, 'Text field'), (2, true, 'Text area'), (3, true, 'Drop-down list'), (4, true, 'Check box'), (5, true, 'Read only');
insert into USE_DocumentStatus (documentstatus_id, name) values (0, 'Draft'), (1, 'Approved'), (2, 'Obsolete');
insert into WF_Priority (priority_id, name, action_id, laboratory_id) values (1, 'Low', 1, 1), (2, 'Normal', 1, 1), (3, 'High', 1, 1), (4, 'Urgent', 1, 1);
insert into INV_CategoryType (category_type_id, name, action_id) values (1, 'Reagents', 1), (2, 'Consumables', 1), (3, 'Equipment', 1), (4, 'Cages', 1);
select setval(pg_get_serial_sequence('use_actionname', 'actionname_id'), 93);
select setval(pg_get_serial_sequence('use_columntype', 'columntype_id'), 10);
select setval(pg_get_serial_sequence('use_columnview', 'columnview_id'), 5);
select setval(pg_get_serial_sequence('use_documentstatus', 'documentstatus_id'), 2);
select setval(pg_get_serial_sequence('wf_priority', 'priority_id'), 4);
select setval(pg_get_serial_sequence('inv_categorytype', 'category_type_id'), 4);


-- ==== inventory: views, functions and lookup rows ====


-- ==== requests and collection kits: views, functions and lookup rows ====
-- WorkPathId: the request and its ancestors up WF_Work.parent_id, root first.
create function WorkPathId(p_work_id bigint) returns table (structure_id bigint, parent_id bigint, name varchar) as $$
	with recursive p as (
		select w.work_id, w.parent_id, w.name, 0 as depth from WF_Work w where w.work_id = p_work_id
		union all
		select w.work_id, w.parent_id, w.name, p.depth + 1 from WF_Work w join p on w.work_id = p.parent_id where p.depth < 1000)
	select p.work_id, p.parent_id, p.name from p order by p.depth desc;
$$ language sql stable;
-- WorkTreeId: the request and all its descendants down WF_Work.parent_id, the request first.
create function WorkTreeId(p_work_id bigint) returns table (structure_id bigint, parent_id bigint, name varchar) as $$
	with recursive t as (
		select w.work_id, w.parent_id, w.name, 0 as depth from WF_Work w where w.work_id = p_work_id
		union all
		select w.work_id, w.parent_id, w.name, t.depth + 1 from WF_Work w join t on w.parent_id = t.work_id where t.depth < 1000)
	select t.work_id, t.parent_id, t.name from t order by t.depth, t.work_id;
$$ language sql stable;


-- ==== processes: views, functions and lookup rows ====
-- V_NameValues: the values recorded in each task run of a process run, with who recorded them and when.
create view V_NameValues as
select p.laboratory_id, r.processrun_id, tr.taskrun_id, cv.columnstyle_id, cv.name, cv.value, cv.units, t.name as task_name,
	to_char(an.actiondate, 'YYYY-MM-DD HH24:MI') as completed, u.screenname, cs.pos_x
from USE_ProcessRun r
join USE_Process p on p.process_id = r.process_id
join USE_TaskRun tr on tr.processrun_id = r.processrun_id
join USE_Task t on t.task_id = tr.task_id
join USE_ColumnValue cv on cv.structure_id = tr.taskrun_id and cv.action_off_id is null
join USE_ColumnStyle cs on cs.columnstyle_id = cv.columnstyle_id and cs.structure_id = t.task_id
join USE_Action an on an.action_id = cv.action_id
join USE_User u on u.user_id = an.user_id;


-- ==== inventory files, notes and documents: views, functions and lookup rows ====


-- ==== colony reference: views, functions and lookup rows ====
insert into HGP_StateType (state_type_id, name, type) values (1, 'Stock', false), (2, 'Breeding', false), (3, 'Pregnancy', false), (4, 'Nursing', false), (5, 'Dead', false);
insert into HGP_EventType (event_type_id, name, action, pos_x, pos_y, type, action_id) values
(1, 'New record', 'addAnimalRecord', 1, 1, false, 1), (2, 'Pregnancy', 'confirmPregnancy', 1, 2, false, 1), (3, 'Move to stock', 'releaseAnimal', 1, 3, false, 1),
(4, 'Transfer', 'transferAnimal', 1, 4, false, 1), (5, 'Delivery', 'addDeliveryRecord', 1, 5, false, 1), (6, 'Pregnancy termination', 'terminatePregnancy', 1, 6, false, 1),
(7, 'Breed', 'animalBreeding', 1, 7, false, 1), (8, 'Wean a litter', 'weanAnimals', 1, 8, false, 1), (9, 'Death', 'confirmDeath', 1, 9, false, 1);
select setval(pg_get_serial_sequence('hgp_statetype', 'state_type_id'), 5);
select setval(pg_get_serial_sequence('hgp_eventtype', 'event_type_id'), 9);


-- ==== animal records: views, functions and lookup rows ====
-- PedigreeAncestors: the animal and all its ancestors through mother_id/father_id (each once), dates as YYYY-MM-DD.
create function PedigreeAncestors(p_animal_id bigint)
returns table (animal_id bigint, gender bigint, mother_id bigint, father_id bigint, name varchar, some_id varchar, date_of_birth text, date_of_death text)
language sql stable as $$
with recursive ancestors(id) as (
	select p_animal_id
	union
	select p.id from ancestors n join HGP_Animal a on a.animal_id = n.id
	cross join lateral (values (a.mother_id), (a.father_id)) p(id) where p.id is not null
)
select a.animal_id, a.gender, a.mother_id, a.father_id, a.name, a.some_id,
	to_char(a.date_of_birth, 'YYYY-MM-DD'), to_char(a.date_of_death, 'YYYY-MM-DD')
from HGP_Animal a join ancestors n on n.id = a.animal_id;
$$;


-- ==== study: views, functions and lookup rows ====


